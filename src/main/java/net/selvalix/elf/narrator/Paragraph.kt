/*
 * Holds a paragraph's lines in order, each tagged regular or small by the method that added it.
 */
package net.selvalix.elf.narrator

class Paragraph() {
    val lines = mutableListOf<StringWithType>()

    fun addLine(text: String) {
        lines.add(StringWithType(text, LineType.REGULAR_LINE))
    }
    fun addSmallLine(text: String) {
        lines.add(StringWithType(text, LineType.SMALL_LINE))
    }
}
