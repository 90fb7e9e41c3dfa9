/*
 * Pairs a line's text with its LineType; both fields are mutable.
 */
package net.selvalix.elf.narrator

data class StringWithType(var string: String, var lineType: LineType)
