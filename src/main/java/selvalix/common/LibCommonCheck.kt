/*
 * Singleton that exposes a fixed check string equal to its own name.
 */
package selvalix.common

object LibCommonCheck {
    val checkText: String = "LibCommonCheck"
}
