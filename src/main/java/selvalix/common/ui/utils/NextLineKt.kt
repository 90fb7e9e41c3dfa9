/*
 * Helpers for building multi-line strings by chaining: firstLine starts the text and nextLine
 * appends a newline plus text.
 */
package selvalix.common.ui.utils

fun String.nextLine(s: String = ""): String = "$this\n$s"
fun String.emptyLine(): String = "$this\n"
fun firstLine(s: String = "") = s
