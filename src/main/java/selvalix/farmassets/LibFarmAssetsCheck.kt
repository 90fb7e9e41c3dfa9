/*
 * Marker string readable everywhere, but settable only inside this object.
 */
package selvalix.farmassets

object LibFarmAssetsCheck {
    var checkText: String = "LibFarmAssetsCheck"
        get() {return field}

    private set
}
