/*
 * Open class whose add returns x plus y; Int overflow wraps silently.
 */
package selvalix.farmfreegoogleplay

open class Calculator {

    fun add(x: Int, y: Int): Int {
        return x + y
    }
}
