/*
 * Returns the constant's zero-based position among FourItems values.
 */
package net.selvalix.elf.newagegate

fun FourItems.toIntIndex(): Int = this.let {
    val index = FourItems.values().indexOf(this)
    index
}
