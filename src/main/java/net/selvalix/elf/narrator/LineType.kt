/*
 * Kinds of narrator line, split into regular and small lines.
 */
package net.selvalix.elf.narrator

enum class LineType {
    REGULAR_LINE, SMALL_LINE ,
}
