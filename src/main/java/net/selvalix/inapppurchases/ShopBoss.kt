package net.selvalix.inapppurchases

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import java.util.ArrayList
import java.util.EnumMap
import java.util.EnumSet
import net.selvalix.elf.main.AppGlobalFlags
import net.selvalix.inapppurchases.utils.IabHelper
import net.selvalix.inapppurchases.utils.IabResult
import net.selvalix.inapppurchases.utils.Inventory
import net.selvalix.inapppurchases.utils.Purchase
import net.selvalix.inapppurchases.utils.SkuDetails

class ShopBoss(private val activity: AppCompatActivity) {
    /** The helper used for doing in-app billing.  */
    internal val iabHelper: IabHelper
    private lateinit var productListCallback: ProductListRequestCallback
    protected var gotInventoryListener: IabHelper.QueryInventoryFinishedListener? = null

    init {
        val applicationContext = activity.applicationContext
        // The license key comes from AppPublicKeyMasquerade and is handed straight to IabHelper
        // for purchase verification.
        val androidLicenseKey = AppPublicKeyMasquerade(applicationContext).getIt()
        this.iabHelper = IabHelper(applicationContext, androidLicenseKey)
        iabHelper.enableDebugLogging(AppGlobalFlags.APP_IS_BEING_DEBUGGED)
    }

    interface ProductListRequestCallback {
        fun onInventoryReceived(productDetails: Map<Product, SkuDetails>, ownedProducts: EnumSet<Product>)
        fun onSkuDetailNotReturned(skuMissingForThis: Product)
        fun onShopInitializationFailed(purchaseResult: PurchaseResult)
    }

    fun startRequest(productListCallback: ProductListRequestCallback, productsToGetInfoFor: Set<Product>) {
        // Stored so onInventoryFinished can report back; a second call replaces the earlier
        // callback.
        this.productListCallback = productListCallback
        val skusToGetInfoFor = getSkusFromProducts(productsToGetInfoFor)
        iabHelper.startSetup(object : IabHelper.OnIabSetupFinishedListener {
            override fun onIabSetupFinished(result: IabResult?) {
                // If it failed at all, don't do the query.
                if (!result!!.isSuccess) {
                    // A failed setup returns silently, so no callback method is called and the
                    // caller's buttons stay unchanged.
                    return
                }
                // Now query the data and grab it.
                iabHelper.queryInventoryAsync(true, skusToGetInfoFor, object : IabHelper.QueryInventoryFinishedListener {
                    override fun onQueryInventoryFinished(result: IabResult?, inv: Inventory?) {
                        // The original product set is passed along so results can be mapped back
                        // from SKU strings to Product values.
                        onInventoryFinished(result, inv, productsToGetInfoFor)
                    }
                })
            }
        })
    }

    fun getSkusFromProducts(productsToGetInfoFor: Set<Product>): List<String> {
        val skus = ArrayList<String>()
        for (product in productsToGetInfoFor) {
            skus.add(product.sku)
        }
        return skus
    }

    protected fun onInventoryFinished(result: IabResult?, inventory: Inventory?, productsToGetInfoFor: Set<Product>) {
        // Converted before the failure check so the failure callback gets the mapped code; unknown
        // codes become BILLING_RESPONSE_RESULT_ERROR.
        val purchaseResult = PurchaseResult.fromIntegerCode(result!!.response)
        if (result.isFailure) {
            productListCallback.onShopInitializationFailed(purchaseResult)
        } else {
            // Set up the prices
            val productDetails = EnumMap<Product, SkuDetails>(Product::class.java)
            // Only the last product without details is kept; earlier ones are overwritten.
            var missingSkuDetail: Product? = null
            // Collect the products that are already owned
            val alreadyOwnedProducts = EnumSet.noneOf(Product::class.java)
            for (product in productsToGetInfoFor) {
                val sku = product.sku
                // A successful result is taken to always include an inventory; a null one throws
                // here.
                val details = inventory!!.getSkuDetails(sku)
                if (details == null) {
                    // Remember in case we want to show an error in the UI
                    missingSkuDetail = product
                } else {
                    productDetails[product] = details
                }
                // Ownership is checked even when details are missing, though that set is then
                // discarded.
                val purchase = inventory.getPurchase(sku)
                if (purchase != null) {
                    alreadyOwnedProducts.add(product)
                }
            }
            // Any missing detail wins over success, so onInventoryReceived is only called when
            // every requested product returned details.
            if (missingSkuDetail != null) {
                productListCallback.onSkuDetailNotReturned(missingSkuDetail)
            } else {
                productListCallback.onInventoryReceived(productDetails, alreadyOwnedProducts)
            }
        }
    }

    enum class PurchaseResult private constructor(private val errorCode: Int) {
        BILLING_RESPONSE_RESULT_OK(0),
        BILLING_RESPONSE_RESULT_USER_CANCELED(1),
        BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE(3),
        BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE(4),
        BILLING_RESPONSE_RESULT_DEVELOPER_ERROR(5),
        BILLING_RESPONSE_RESULT_ERROR(6),
        BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED(7),
        BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED(8);

        companion object {

            /**
             * Linear scan of eight values; for example, code 7 maps to ITEM_ALREADY_OWNED and code
             * 2 to ERROR.
             */
            fun fromIntegerCode(errorCode: Int): PurchaseResult {
                for (purchaseResult in PurchaseResult.values()) {
                    if (errorCode == purchaseResult.errorCode) {
                        return purchaseResult
                    }

                }
                // When in doubt, say the most generic error
                return BILLING_RESPONSE_RESULT_ERROR
            }
        }
    }

    interface PurchaseRequestCallback {
        /**
         * Failed to purchase - either user cancelled or the item didn't become available
         *
         * @param shouldShowError True if we should show a message describing the error.
         */
        fun onFailure(shouldShowError: Boolean)

        /** Success! User bought the thing.  */
        fun onSuccess(purchase: Purchase)
    }

    /**
     * Starts the flow (and activity) to purchase something.
     */
    fun purchase(product: Product, callback: PurchaseRequestCallback) {
        iabHelper.launchPurchaseFlow(activity,
                product.sku, REQUEST_CODE_FOR_IA_PURCHASE,
                object : IabHelper.OnIabPurchaseFinishedListener {
                    override fun onIabPurchaseFinished(result: IabResult?, purchase: Purchase?) {
                        // A null result throws instead of being reported as a failure.
                        if (result!!.isFailure) {
                            // Assume it failed; user either cancelled or it failed otherwise.
                            // Only show an error if it wasn't because they cancelled (-1005).
                            val shouldShowMessage = result.response != -1005
                            callback.onFailure(shouldShowMessage)
                            return
                        }
                        // We were successful - but was it the right thing?
                        if (purchase!!.sku == product.sku) {
                            callback.onSuccess(purchase)
                        } else {
                            // Um, what they gave us wasn't what we wanted.
                            // Only show an error if it wasn't because they cancelled (-1005).
                            val shouldShowMessage = result.response != -1005
                            callback.onFailure(shouldShowMessage)
                            return
                        }
                    }
                })
    }

    /**
     * Passes an activity result on to the iabHelper.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // The hosting activity must forward onActivityResult here, or the purchase listener never
        // fires; a false return means the request code wasn't the helper's.
        return iabHelper.handleActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /** The request code we will receive when the In-App Billing window has completed.  */
        const val REQUEST_CODE_FOR_IA_PURCHASE = 10001
    }
}
