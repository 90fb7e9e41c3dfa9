package net.selvalix.inapppurchases

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.util.EnumSet
import java.util.Locale

import net.selvalix.common.StyledSpannableStringBuilder
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.Settings
import net.selvalix.elf.menuactivity.Qt
import net.selvalix.farm.R
import net.selvalix.inapppurchases.utils.Purchase
import net.selvalix.inapppurchases.utils.SkuDetails

/**
 * Shows one supporter product and lets the user buy it.
 */
class CompletePurchaseActivity : MetricsActivity() {

    /** This is how you get Intents and new create CompletePurchaseActivitys! */
    companion object {
        /**
         * The [Intent] to create this [Activity] uses a [Uri] as its data, but this method
         * accepts a [SupporterType] directly and builds the `Uri` internally.
         * @param activity An activity to use in the context of launching the Activity.
         * @param supporterType The supporter type offered on the launched screen.
         */
        @JvmStatic fun launch(activity: AppCompatActivity, supporterType: SupporterType) {
            val data = getUriForSupporterType(supporterType)
            val intent = Intent(activity, CompletePurchaseActivity::class.java)
            intent.data = data
            activity.startActivity(intent)
        }

        /**
         * When launching this [Activity], we build the proper [Uri] for the corresponding [SupporterType].
         * @param supporterType The SupporterType who is loading this screen.
         * @return The URI for use in the intent Data that lets the [Activity] know who's shopping.
         */
        fun getUriForSupporterType(supporterType: SupporterType): Uri {
            val builder = Uri.parse("farmapp://farm.example").buildUpon()
            // The enum name is lower-cased here and upper-cased again when read back, so both
            // sides must use Locale.US; under a Turkish locale, for example, "i" would not
            // round-trip to "I".
            builder.path("/supporterType/${supporterType.name.lowercase(Locale.US)}")
            val data = builder.build()
            return data
        }
    }

    /** The [SupporterType] for this Activity. */
    private var supporterType:SupporterType? = null
    /** The helper for the In-App-Purchases. */
    private var shopBoss: ShopBoss? = null

    private var titleTextView:TextView? = null
    private var leftTextView:TextView? = null
    private var rightTextView:TextView? = null
    private var badgeImageView:ImageView? = null
    private var card:View? = null

    /** Star shown beside the price button while the product can still be bought. */
    private var firstStar:View? = null
    /** Second star, shown only for the Amazing Adventure Supporter while it can still be bought. */
    private var secondStar:View? = null

    /** The shop's details, such as the price, for each product that can be bought here. */
    private var productDetails: Map<Product, SkuDetails>? = null

    protected var ownedProducts: EnumSet<Product>? = null

    /** Called when the activity is starting. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Let the user leave this screen with the back button.
        isBackButtonLocked = false

        // Display the layout.
        setContentView(R.layout.complete_purchase_activity)

        // Grab our views.
        assignViews()

        // Do some logging.
        val intent = this.intent
        supporterType = IapUtils.getSupporterTypeFromIntent(intent)
        // Only NOT_A_SUPPORTER is rejected here; a null result from a path that names no type
        // passes this check and fails at the !! just below instead.
        if (supporterType == SupporterType.NOT_A_SUPPORTER) {
            throw RuntimeException("This activity needs to get a valid supporter type. Check intent!")
        }
        logScreenView("CompletePurchaseActivity/${supporterType!!.name}")
        logEventWithOneParam(
            Event.PURCHASE,
            "completePurchaseActivityCreated",
            supporterType!!.name)

        // Initialize the "purchase button":
        updateThePurchaseButton(supporterType)

        // Initialize the In-App Purchases
        val shopBoss = ShopBoss(this)
        val callback = object: ShopBoss.ProductListRequestCallback {
            override fun onInventoryReceived(productDetails: Map<Product, SkuDetails>, ownedProducts: EnumSet<Product>) {
                this@CompletePurchaseActivity.productDetails = productDetails
                this@CompletePurchaseActivity.ownedProducts = ownedProducts
                // The button is redrawn only once the shop's inventory arrives; until then
                // productDetails is null and the loading state shows.
                updateThePurchaseButton(supporterType)
            }

            override fun onShopInitializationFailed(purchaseResult: ShopBoss.PurchaseResult) {
                // A user cancel during shop setup shows no error; every other result shows the
                // dialog, which closes the screen.
                if (purchaseResult != ShopBoss.PurchaseResult.BILLING_RESPONSE_RESULT_USER_CANCELED) {
                    showSomeErrorMessage()
                }
            }

            // Without the product's details the price cannot be shown, so this is treated like any
            // other setup failure.
            override fun onSkuDetailNotReturned(skuMissingForThis: Product) {
                showSomeErrorMessage()
            }
        }

        // Only the product for this screen's supporter type is requested, so productDetails holds
        // at most that one entry.
        val request = EnumSet.of(supporterType!!.product)
        shopBoss.startRequest(callback, request)
        this.shopBoss = shopBoss

        // Runs after startRequest, so it does not depend on the shop answering; it only fills the
        // card, title and badge for the type.
        updateViews(supporterType)
    }

    /** Show a helpful error message and stop trying to complete the purchase. */
    protected fun showSomeErrorMessage() {
        // Clearing the details sends any later button redraw back to the loading state instead of
        // a price.
        productDetails = null
        val message = getString(R.string.purchase_error__try_again)
        val okButton = getString(R.string.ok_button)
        try {
            // The screen closes only when the dialog is cancelled; the callback is tied to cancel,
            // not to the button.
            Qt.dialogWithCallback(this, message, okButton, DialogInterface.OnCancelListener {
                finish()
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Updates the button at the bottom of the [Activity]: a loading state, a thank-you frame
     * when the product is already owned, or the price to buy it.
     * @param supporterType The SupporterType who is loading this screen.
     */
    protected fun updateThePurchaseButton(supporterType: SupporterType?) {
        val purchaseButton = findViewById<View>(R.id.purchase_button) as TextView
        // The three branches are checked in this order: no details yet, already owned, then for
        // sale.
        if (productDetails == null) {
            purchaseButton.setText(R.string.loading)
            purchaseButton.textSize = resources.getDimension(R.dimen.purchase_screen__thanks_frame_instead_of_green_button_size)
            purchaseButton.setBackgroundResource(R.drawable.green_button)
            // The stars are read here, so assignViews() must have run before the first call from
            // onCreate.
            firstStar!!.visibility = View.GONE
            secondStar!!.visibility = View.GONE
            purchaseButton.setOnClickListener {
                Qt.alert(it.context, R.string.purchase_wait_and_try_again)
                logEventWithOneParam(Event.PURCHASE, "buttonClickedTooSoon", "")
            }
        } else if (ownedProducts!!.contains(supporterType!!.product)) {
            purchaseButton.setText(R.string.complete_purchase__thank_you_for_your_support)
            purchaseButton.textSize = resources.getDimension(R.dimen.purchase_screen__thanks_frame_instead_of_green_button_size)
            purchaseButton.setBackgroundResource(R.drawable.blue_frame)
            firstStar!!.visibility = View.GONE
            secondStar!!.visibility = View.GONE
            purchaseButton.setTextColor(resources.getColor(R.color.blue_colorful))
            purchaseButton.setOnClickListener(null)
        } else {
            val product = supporterType.product
            // Throws if the shop returned no details for this product; onSkuDetailNotReturned
            // normally clears productDetails first.
            val sku = productDetails!![product]!!
            purchaseButton.text = sku.price
            purchaseButton.setTextColor(resources.getColor(R.color.white))
            purchaseButton.textSize = resources.getDimension(R.dimen.purchase_screen__green_button__text_size)
            purchaseButton.setBackgroundResource(R.drawable.green_button)
            firstStar!!.visibility = View.VISIBLE
            // The second star marks only the higher-priced type.
            secondStar!!.visibility = if (supporterType == SupporterType.AMAZING_ADVENTURE_SUPPORTER) View.VISIBLE else View.GONE
            purchaseButton.setOnClickListener {
                onPurchaseButtonClicked(product)
            }
        }
    }

    /**
     * Get all the references to Android "View" UI elements in this [Activity]; stuff you can see.
     * This includes text, images, the product card and the stars beside the purchase button.
     */
    fun assignViews() {
        titleTextView = findViewById<View>(R.id.titleTextView) as TextView
        leftTextView = findViewById<View>(R.id.leftSideTextView) as TextView
        rightTextView = findViewById<View>(R.id.rightSideTextView) as TextView
        badgeImageView = findViewById<View>(R.id.badgeImageView) as ImageView
        card = findViewById(R.id.productCard)
        secondStar = findViewById(R.id.secondStar)
        firstStar = findViewById(R.id.firstStar)
    }

    /**
     * Change the images, colors, and text of the layout below the header.
     * @param supporterType The SupporterType who is loading this screen.
     */
    private fun updateViews(supporterType: SupporterType?) {
        when (supporterType) {
            SupporterType.ADVENTURE_SUPPORTER -> {
                titleTextView!!.setText(R.string.complete_purchases__adventure_supporter__title)
                card!!.setBackgroundResource(R.drawable.blue_box_with_shadow)
                leftTextView!!.setText(R.string.purchases__adventure_supporter__body__left_side)
                rightTextView!!.setText(R.string.purchases__adventure_supporter__body__right_side)
                badgeImageView!!.setImageResource(R.drawable.badge_silver)
            }
            SupporterType.AMAZING_ADVENTURE_SUPPORTER -> {
                titleTextView!!.setText(R.string.complete_purchases__amazing_adventure_supporter__title)
                card!!.setBackgroundResource(R.drawable.gold_box_with_shadow)
                val stringBuilder = StyledSpannableStringBuilder()
                stringBuilder.appendScaled(
                    getString(R.string.purchases__amazing_adventure_supporter__body__left_side),
                    0.8f)
                leftTextView!!.text = stringBuilder
                rightTextView!!.setText(R.string.purchases__amazing_adventure_supporter__body__right_side)
                badgeImageView!!.setImageResource(R.drawable.badge_gold)
            }
            else -> Unit // Hope this won't happen.
        }
    }

    /** Called when the user presses the buy button as the purchase screen. */
    protected fun onPurchaseButtonClicked(product: Product?) {
        if (product != null) {
            purchaseProduct(product)
        } else {
            Qt.alert(this,  R.string.purchase_error__try_again);
        }
    }


    /**
     * Messes around with the settings so that this user will now have the right
     * supporter type. Never lowers an Amazing Adventure Supporter.
     * @param product The product that was just purchased.
     */
    internal fun updateSupporterTypeInSettings(product: Product?) {
        val settings = Settings(this)
        if (product == Product.AMAZING_ADVENTURE_SUPPORTER) {
            settings.supporterType = SupporterType.AMAZING_ADVENTURE_SUPPORTER
        } else if (product == Product.ADVENTURE_SUPPORTER) {
            // Buying the cheaper product never overwrites an existing Amazing Adventure Supporter.
            if (settings.supporterType != SupporterType.AMAZING_ADVENTURE_SUPPORTER) {
                settings.supporterType = SupporterType.ADVENTURE_SUPPORTER
            }
        }
    }

    /**
     * Should be called when the user clicks the "purchase button" in this [Activity].
     * Logs the attempt and its outcome, and on success updates the settings and closes the screen.
     */
    private fun purchaseProduct(product: Product) {
        val context = this
        // Created on the thread that handles the click, so success work posted to it runs on that
        // thread.
        val mainThreadHandler = Handler()
        logEventWithOneParam(Event.PURCHASE, product.name, "purchaseStarted")
        shopBoss!!.purchase(product, object: ShopBoss.PurchaseRequestCallback {
            override fun onSuccess(purchase: Purchase) {
                // Settings are updated and the screen finished only inside this posted block,
                // after logging and onPurchaseCompleted.
                mainThreadHandler.post {
                    logEventWithOneParam(Event.PURCHASE, product.name, "purchaseSucceeded")
                    onPurchaseCompleted(product, purchase)
                    updateSupporterTypeInSettings(product)
                    finish()
                }
            }

            // Unlike onSuccess, this runs on whatever thread the callback arrives on, and the
            // screen stays open.
            override fun onFailure(shouldShowError: Boolean) {
                logEventWithOneParam(Event.PURCHASE, product.name, "purchaseFailed")
                if (shouldShowError) {
                    Qt.alert(context, R.string.purchase_did_not_work)
                }
            }

        })
    }

    /**
     * Called after a purchase completes.
     * @param product The SKU for the purchased product.
     * @param purchase The output produced from having payed for the purchase.
     */
    internal fun onPurchaseCompleted(product: Product?, purchase: Purchase?) {
        if (product == Product.AMAZING_ADVENTURE_SUPPORTER) {
        } else if (product == Product.ADVENTURE_SUPPORTER) {
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The shop gets the result first; only results it does not claim reach the default
        // handling.
        if (!shopBoss!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

}
