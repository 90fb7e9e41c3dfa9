/*
 * Contract with one operation that takes a single string argument.
 */
package selvalix.common

interface MainInterface {
    fun thisIsADummyOperation(someArgument: String)
}
