/*
 * Names the four slots of the code shown on screen, used as keys for the per-slot views and
 * callbacks; next() walks the slots in declaration order.
 */
package net.selvalix.elf.newagegate

enum class FourItems {
    Item1,
    Item2,
    Item3,
    Item4;

    /**
     * Returns the slot after this one, or null after Item4, the last index.
     */
    fun FourItems.next(): FourItems? {
        val values = FourItems.values()
        return values.indexOf(this).let {
            val nextPosition = it + 1
            if (nextPosition <= values.lastIndex) {
                values[nextPosition]
            } else {
                return@let null
            }
        }
    }

    companion object {
        private fun <T> createSafeEnumMap(vararg items: T): SafeEnumMap<FourItems, T> {
            return createSafeEnumMap(items.toList())
        }

        private fun <T> createSafeEnumMap(items: List<T>): SafeEnumMap<FourItems, T> {
            return SafeEnumMap(
                items = items,
                enumValues = FourItems.values()
            )
        }
    }


}
