/*
 * Singleton exposing a fixed marker string as checkText.
 */
package selvalix.mobile

object LibMobileCheck {

    val checkText = "LibMobileCheck"

}
