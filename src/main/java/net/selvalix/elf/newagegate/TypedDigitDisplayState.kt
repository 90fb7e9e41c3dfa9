/*
 * How Round draws one input slot: hidden, blinking, or showing an entered digit.
 */
package net.selvalix.elf.newagegate

sealed class TypedDigitDisplayState {
    object Invisible: TypedDigitDisplayState()
    object Blinking: TypedDigitDisplayState()
    data class Entered(val digit: Digit): TypedDigitDisplayState()
}
