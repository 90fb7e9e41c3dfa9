/*
 * Contract for a Google Play billing helper that is bound to an activity, streams purchases as an
 * Observable and starts purchases by SKU.
 */
package selvalix.googleplay.model

import androidx.appcompat.app.AppCompatActivity

import io.reactivex.Observable

interface GooglePlayBillingWrapper {

    fun init(activity: AppCompatActivity)

    fun freeResources()

    fun listenToPurchases(): Observable<PurchasesOrNone>

    /**
     * @param sku Google Play's SKU to buy
     */
    fun doPurchase(sku: String)


    suspend fun getCurrentlyActiveSubscriptions(): String


}
