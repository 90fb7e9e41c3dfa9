/*
 * Wraps a list of purchase strings; NONE holds an empty list, so isEmpty is true for it.
 */
package selvalix.googleplay.model

data class PurchasesOrNone(val purchases: List<String>) {

    fun isEmpty(): Boolean {
        return purchases.isEmpty()
    }

    companion object {
        var NONE =
            PurchasesOrNone(
                listOf()
            )
    }


}
