/*
 * Shows the supporter purchase screen that offers two supporter products or a keep-ads option, and
 * is started through the companion launch with an optional door id. onCreate reads the episode id
 * back out of the intent and wires the three buttons. Each onResume asks a new ShopBoss for both
 * products, and its callback either marks owned products on their buttons or shows an error
 * dialog. Purchase buttons hand off to CompletePurchaseActivity, while keep-ads and back both log
 * or navigate using the same episode id.
 */
package net.selvalix.inapppurchases

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.util.EnumSet
import net.selvalix.ads.InterstitialActivity
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.menuactivity.Qt
import net.selvalix.farm.R
import net.selvalix.farm.bedroomactivity.Episode
import net.selvalix.inapppurchases.utils.SkuDetails

class PurchasesActivity : MetricsActivity() {
    private var episodeId: Episode.Id? = null
    private lateinit var shopBoss: ShopBoss
    private lateinit var adventureSupporterButton: TextView
    private lateinit var amazingAdventureSupporterButton: TextView
    private lateinit var cancelButton: View

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isBackButtonLocked = false
        // The id may be null, for example when RemoveAdsButtonBoss launches with null, so every
        // log call falls back to an empty string.
        episodeId = InterstitialActivity.getEpisodeIdFromIntent(intent)
        setContentView(R.layout.purchase_activity)
        adventureSupporterButton = findViewById(R.id.adventureSupporterButton) as TextView
        adventureSupporterButton.setOnClickListener { _ ->
            onPurchaseButtonClicked(SupporterType.ADVENTURE_SUPPORTER)
        }
        amazingAdventureSupporterButton = findViewById(R.id.amazingAdventureSupporterButton) as TextView
        amazingAdventureSupporterButton.setOnClickListener { _ ->
            onPurchaseButtonClicked(SupporterType.AMAZING_ADVENTURE_SUPPORTER)
        }
        cancelButton = findViewById<View>(R.id.free_card__button)
        cancelButton.setOnClickListener { _ -> onKeepAdsButtonClicked() }
        logEventWithOneParam(Event.PURCHASE, "purchasesActivityLaunched", episodeId?.name ?: "")
    }

    public override fun onResume() {
        super.onResume()
        // A fresh ShopBoss and callback are built on every resume, so ownership is queried again
        // after returning from the purchase flow; the callback arrives asynchronously after
        // billing setup and the inventory query.
        shopBoss = ShopBoss(this)
        val purchaseCallback = object : ShopBoss.ProductListRequestCallback {
            override fun onInventoryReceived(productDetails: Map<Product, SkuDetails>, ownedProducts: EnumSet<Product>) {
                updateButtons(ownedProducts)
            }

            override fun onSkuDetailNotReturned(skuMissingForThis: Product) {
                // ShopBoss reports only one missing SKU, and any missing SKU means no button
                // update happens at all.
                showSomeErrorMessage()
            }

            // TODO: Make this do something
            override fun onShopInitializationFailed(purchaseResult: ShopBoss.PurchaseResult) {
            }
        }

        // Only these two products are requested, so updateButtons can see nothing else in
        // ownedProducts.
        val products = EnumSet.of(Product.ADVENTURE_SUPPORTER, Product.AMAZING_ADVENTURE_SUPPORTER)
        shopBoss.startRequest(purchaseCallback, products)
    }

    protected fun updateButtons(ownedProducts: EnumSet<Product>) {
        // Becomes true when either product is owned, so owning only ADVENTURE_SUPPORTER is enough
        // to swap the free card for the back button.
        var allPurchased = false
        if (ownedProducts.contains(Product.ADVENTURE_SUPPORTER)) {
            allPurchased = true
            adventureSupporterButton.setBackgroundResource(R.drawable.blue_frame)
            adventureSupporterButton.setText(R.string.thanks)
            adventureSupporterButton.setTextColor(resources.getColor(R.color.blue_colorful))
        }
        if (ownedProducts.contains(Product.AMAZING_ADVENTURE_SUPPORTER)) {
            allPurchased = true
            amazingAdventureSupporterButton.setBackgroundResource(R.drawable.blue_frame)
            amazingAdventureSupporterButton.setText(R.string.thanks)
            amazingAdventureSupporterButton.setTextColor(resources.getColor(R.color.blue_colorful))
        }
        if (allPurchased) {
            // If either one is owned, hide the keep-ads option and show the back button instead
            val freeCard = cancelButton.parent as View
            freeCard.visibility = View.GONE
            val cancelCont = findViewById<View>(R.id.backButtonContainer)
            cancelCont.visibility = View.VISIBLE
        }
    }

    protected fun showSomeErrorMessage() {
        val message = getString(R.string.purchase_error__try_again)
        val buttonTitle = getString(R.string.ok_button)
        // The listener is a cancel listener, so dismissing the dialog closes this activity.
        Qt.dialogWithCallback(this, message, buttonTitle, DialogInterface.OnCancelListener { this.finish() })
    }

    protected fun onKeepAdsButtonClicked() {
        logEventWithOneParam(Event.PURCHASE, "keepAdsButtonClicked", episodeId?.name ?: "")
        finish()
    }

    protected fun onPurchaseButtonClicked(supporterType: SupporterType?) {
        // The `!!` throws if given null; both click listeners in onCreate pass a non-null
        // constant.
        CompletePurchaseActivity.launch(this, supporterType!!)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after the default back handling, so the parent screen is started for the same
        // episode id.
        InterstitialActivity.launchParentActivity(this, episodeId)
    }

    companion object {
        fun launch(activity: AppCompatActivity, doorId: Episode.Id?) {
            MetricsActivity.logEventWithOneParam(MetricsActivity.Event.PURCHASE, "purchasesActivityLaunch", doorId?.name ?: "")
            // The door id is encoded in the intent data so that onCreate can recover it through
            // getEpisodeIdFromIntent.
            val uri = InterstitialActivity.getUriForDoorId(doorId)
            val intent = Intent(activity, PurchasesActivity::class.java)
            intent.data = uri
            activity.startActivity(intent)
        }
    }
}
