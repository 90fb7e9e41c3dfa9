/*
 * Builds a question from distinct random digits, keyed in order by the FourItems constants, and
 * renders it as words for display. The digits are stored in a SafeEnumMap, so each key has a
 * digit.
 */
package net.selvalix.elf.newagegate

import android.content.Context

class Question(val digits: SafeEnumMap<FourItems, Digit>) {
    companion object {
        fun createRandomized(): Question {
            val alternatives = Digit.values().toMutableList()
            val chosenElements = mutableListOf<Digit>()

            // Each pick is removed from the alternatives, so no digit repeats; Digit needs at
            // least four values or random() throws.
            repeat(4) {
                val chosen = alternatives.random()
                chosenElements.add(chosen)
                alternatives.remove(chosen)
            }
            assert(chosenElements.size == 4) { "Selection did not have 4 items." }

            return Question(SafeEnumMap(chosenElements.toList(), FourItems.values()))
        }
    }

    fun format(context: Context): String {
        val seaparator = "  |  "
        // Words follow the map's key order, joined by the spaced bar.
        return digits.values.joinToString (separator = seaparator) { context.resources.getString(it.toWord().id) }
    }
}
