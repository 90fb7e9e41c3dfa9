/*
 * Exposes a marker string readable anywhere, settable only within this object.
 */
package selvalix.googleplay

object LibGooglePlayCheck {
    var checkText: String = "LibGooglePlayCheck"
        get() {return field}

    private set
}
