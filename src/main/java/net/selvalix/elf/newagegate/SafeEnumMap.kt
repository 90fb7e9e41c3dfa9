/*
 * Pairs a list of values with every constant of an enum, in declaration order, so get never
 * returns null for a key. The backing map is filled once at construction. map() builds a new
 * instance over the same constants, and the values come back in that same order.
 */
package net.selvalix.elf.newagegate

class SafeEnumMap<K:Enum<K>, T>(items: List<T>, private val enumValues: Array<K>) {
    companion object {
        private inline fun <reified K: Enum<K>, T> create(items: List<T>): SafeEnumMap<K, T> {
            return SafeEnumMap(items, enumValues<K>())
        }
    }

    private fun createTheMap(items: List<T>): MutableMap<K, T> {
        val THE_MAP = mutableMapOf<K, T>()
        val iterator = items.iterator()
        // Mismatched lengths fail here with IllegalStateException, before iterator.next could run
        // past the list.
        check(items.size == enumValues.size) { "Unexpected size: '${items.size}'. Should be 4." }
        // mutableMapOf keeps insertion order, so later iteration follows enum declaration order.
        for(key in enumValues) THE_MAP[key] = iterator.next()
        assert(THE_MAP.size == enumValues.size) { "Unexpected size: '${THE_MAP.size}'. Should be 4." }

        return THE_MAP
    }

    private val map = createTheMap(items)

    operator fun get(key: K): T {
        val result = map[key]
        checkNotNull(result) { "No item found for key '$key'." }

        return result
    }

    operator fun set(key: K, value: T) {
        map[key] = value
    }

    fun forEachIndexed(function: (K, T) -> Unit) {
        map.forEach { function(it.key, it.value) }
    }

    fun <U> map(action: (T) -> U): SafeEnumMap<K, U> {
        // Transformed values keep key order, so the new instance pairs each one with its original
        // key.
        return SafeEnumMap(map.map {(_, value) -> action(value) } , enumValues)
    }

    val values: List<T>
        get() = map.values.toList()

    val keys: List<K>
        get() = enumValues.toList()

    val size: Int
        get() = enumValues.size
}
