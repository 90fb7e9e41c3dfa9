/*
 * Holds a fixed marker string readable as LibFarmCheck.checkText.
 */
package selvalix.farm

object LibFarmCheck {

    val checkText = "LibFarmCheck"

}
