/*
 * Exercises the in-app purchase screens and helpers under Robolectric with IabHelper answering
 * from values the test sets: PurchasesActivity lists products, CompletePurchaseActivity buys one,
 * and the result lands in Settings.supporterType. Screens are reached by launching from a
 * MetricsActivity host and building whatever activity it started, following the same intent chain
 * a user would. Supporter badges are switched on by reflection where purchases must count, and
 * tearDown puts back both IabHelper's test answers and that flag, since both are set through
 * static calls and would carry into the next test.
 */
package net.selvalix.inapppurchases

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import java.time.Duration
import java.util.EnumSet
import net.selvalix.ads.InterstitialActivity
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.Settings
import net.selvalix.farm.R
import net.selvalix.farm.barnyardactivity.BarnyardActivity
import net.selvalix.farm.bedroomactivity.Episode
import net.selvalix.inapppurchases.ShopBoss.PurchaseResult
import net.selvalix.inapppurchases.utils.IabHelper
import net.selvalix.inapppurchases.utils.Purchase
import net.selvalix.inapppurchases.utils.SkuDetails
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShopScreensTest {

    @After
    fun tearDown() {
        // Drops any purchase response and owned skus set by this test so the next test starts from
        // the helper's defaults.
        IabHelper.resetForTest()
        // The reflected flag stays as last set for later tests unless it is put back to disabled
        // here.
        supporterBadges(enabled = false)
    }

    @Test
    fun unpaidUserSeesTheProductsAndACancelledPurchaseChangesNothing() {
        supporterBadges(enabled = true)
        val host = host()
        PurchasesActivity.launch(host, Episode.Id.FARM001)
        val shop = next(host, PurchasesActivity::class.java)
        val amazing = shop.findViewById<TextView>(R.id.amazingAdventureSupporterButton)
        assertEquals("Adventure Supporter", shop.findViewById<TextView>(R.id.adventureSupporterButton).text.toString())
        assertEquals("Amazing Adventure Supporter", amazing.text.toString())
        // With nothing owned the back-button container is hidden; in the owned case below it turns
        // visible.
        assertEquals(View.GONE, shop.findViewById<View>(R.id.backButtonContainer).visibility)

        amazing.performClick()
        val buy = next(shop, CompletePurchaseActivity::class.java)
        val button = buy.findViewById<TextView>(R.id.purchase_button)
        // The price comes from the shop's sku details; $3.00 matches the inventory read in
        // shopBossMapsTheShopsResults.
        assertEquals("$3.00", button.text.toString())
        button.performClick()
        idle()
        // With the default answer the purchase ends quietly: no error dialog, the buy screen stays
        // open, and the supporter type is unchanged.
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(buy.isFinishing)
        assertEquals(SupporterType.NOT_A_SUPPORTER, Settings(buy).supporterType)

        IabHelper.setPurchaseResponseForTest(6) // BILLING_RESPONSE_RESULT_ERROR
        button.performClick()
        idle()
        // A failing code differs from the quiet case only by the purchase_did_not_work dialog; the
        // stored type still does not change.
        assertEquals(buy.getString(R.string.purchase_did_not_work), dialogMessage())
        assertEquals(SupporterType.NOT_A_SUPPORTER, Settings(buy).supporterType)

        shop.findViewById<View>(R.id.free_card__button).performClick()
        assertTrue(shop.isFinishing)
        assertNull(shadowOf(shop).nextStartedActivity)
        // Reusing shop.intent gives the rebuilt shop the same FARM001 episode id.
        val again = Robolectric.buildActivity(PurchasesActivity::class.java, shop.intent).setup().get()
        pressBack(again)
        assertTrue(again.isFinishing)
        // Back on a shop launched for FARM001 returns to BarnyardActivity, that episode's hub,
        // while the free card button above finishes with no next screen.
        assertEquals(BarnyardActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun aPurchaseTheTestSetsMakesTheUserASupporter() {
        supporterBadges(enabled = true)
        // An OK answer makes the next purchase succeed, and the buy screen finishes after storing
        // the type.
        IabHelper.setPurchaseResponseForTest(IabHelper.BILLING_RESPONSE_RESULT_OK)
        val host = host()
        // A null episode id: the back press at the end of this test must start no hub.
        PurchasesActivity.launch(host, null)
        // Kept as a controller so the same shop instance can be paused and resumed after the
        // purchase.
        val shopController = Robolectric.buildActivity(PurchasesActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val shop = shopController.get()
        idle()
        shop.findViewById<View>(R.id.adventureSupporterButton).performClick()
        val buy = next(shop, CompletePurchaseActivity::class.java)
        buy.findViewById<View>(R.id.purchase_button).performClick()
        idle()
        assertTrue(buy.isFinishing)
        assertEquals(SupporterType.ADVENTURE_SUPPORTER, Settings(buy).supporterType)

        // Back on the purchases screen, the shop now reports the product as owned.
        IabHelper.setOwnedSkusForTest(Product.ADVENTURE_SUPPORTER.sku)
        // The pause and resume make the shop read the owned skus again and relabel its buttons
        // without rebuilding the activity.
        shopController.pause().resume()
        idle()
        assertEquals("Thanks!", shop.findViewById<TextView>(R.id.adventureSupporterButton).text.toString())
        assertEquals(View.VISIBLE, shop.findViewById<View>(R.id.backButtonContainer).visibility)
        // For an owner the whole free card row, the button's parent, is hidden.
        assertEquals(View.GONE, (shop.findViewById<View>(R.id.free_card__button).parent as View).visibility)
        pressBack(shop)
        assertTrue(shop.isFinishing)
        // With no episode id, back finishes the shop without starting a hub, unlike the FARM001
        // case above.
        assertNull(shadowOf(shop).nextStartedActivity)
    }

    @Test
    fun theInterstitialLeadsBackToTheHubAndToThePurchases() {
        val host = host()
        InterstitialActivity.launch(host, Episode.Id.FARM001)
        val gate = next(host, InterstitialActivity::class.java)
        assertEquals("Play every episode without ads in the ad-free version.",
            gate.findViewById<TextView>(R.id.elfUpgradeText).text.toString())
        val continueButton = gate.findViewById<View>(R.id.continueWithAds)
        // The continue button starts INVISIBLE, keeping its space, and while it is hidden back
        // neither finishes the gate nor opens anything.
        assertEquals(View.INVISIBLE, continueButton.visibility)
        pressBack(gate)
        assertFalse(gate.isFinishing)
        assertNull(shadowOf(gate).nextStartedActivity)

        // Four seconds of fake time must pass before continue shows; the check above proves it is
        // hidden at launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(View.VISIBLE, continueButton.visibility)
        gate.findViewById<View>(R.id.goToPurchases).performClick()
        val purchases = shadowOf(gate).nextStartedActivity
        assertEquals(PurchasesActivity::class.java.name, purchases.component!!.className)
        // The purchases intent carries the gate's episode id, read back with the gate's own
        // getEpisodeIdFromIntent.
        assertEquals(Episode.Id.FARM001, InterstitialActivity.getEpisodeIdFromIntent(purchases))

        continueButton.performClick()
        assertTrue(gate.isFinishing)
        // Continuing finishes the gate and opens the episode's hub.
        assertEquals(BarnyardActivity::class.java.name, shadowOf(gate).nextStartedActivity.component!!.className)
    }

    @Test
    fun theBannerOrBadgeAndTheRemoveAdsButtonFollowTheFlagsAndTheSupporterType() {
        val stage = host()
        // A bare stage layout gives BannerOrBadgeBoss the views it toggles without a real hub.
        stage.setContentView(R.layout.blank_stage_screen)
        val settings = Settings(stage)
        val boss = BannerOrBadgeBoss(stage, stage.findViewById(R.id.rootFrameLayout), settings)
        val badge = stage.findViewById<View>(R.id.cornerbadgeImageView)
        val removeAds = stage.findViewById<View>(R.id.removeAdsView)
        // Order of the list visibilities() returns: badge, ads container, remove-ads button,
        // background view.
        val ids = listOf(R.id.cornerbadgeImageView, R.id.adsContainerLayout, R.id.removeAdsView, R.id.hackyBackgroundView)
        fun visibilities() = ids.map { stage.findViewById<View>(it).visibility }

        // With the current flags (badges disabled) everything stays hidden, even for a stored supporter.
        settings.supporterType = SupporterType.AMAZING_ADVENTURE_SUPPORTER
        boss.update()
        boss.onSupporterTypeChanged()
        assertEquals(List(4) { View.GONE }, visibilities())

        supporterBadges(enabled = true)
        boss.onSupporterTypeChanged()
        // With badges on, a supporter sees only the badge; ads and the remove-ads button stay
        // hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE), visibilities())
        // The amazing supporter gets the gold badge, checked by the resource its drawable was
        // created from, and tapping it shows the matching gold toast.
        assertEquals(R.drawable.cornerbadge_gold, shadowOf((badge as android.widget.ImageView).drawable).createdFromResId)
        badge.performClick()
        assertEquals(stage.getString(R.string.cornerbadge_clicked__gold), ShadowToast.getTextOfLatestToast())

        settings.supporterType = SupporterType.NOT_A_SUPPORTER
        boss.onSupporterTypeChanged()
        // A non-supporter gets the reverse: badge hidden; ads container, remove-ads button and
        // background shown.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE), visibilities())
        removeAds.performClick()
        val purchases = shadowOf(stage).nextStartedActivity
        assertEquals(PurchasesActivity::class.java.name, purchases.component!!.className)
        // Remove-ads opens purchases with no episode id, so back from that shop starts no hub.
        assertNull(InterstitialActivity.getEpisodeIdFromIntent(purchases))
    }

    @Test
    fun shopBossMapsTheShopsResults() {
        // Codes 0 and 7 keep their own results; 2 and the helper's user-cancelled code both fold
        // into BILLING_RESPONSE_RESULT_ERROR.
        assertEquals(PurchaseResult.BILLING_RESPONSE_RESULT_OK, PurchaseResult.fromIntegerCode(0))
        assertEquals(PurchaseResult.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, PurchaseResult.fromIntegerCode(7))
        assertEquals(PurchaseResult.BILLING_RESPONSE_RESULT_ERROR, PurchaseResult.fromIntegerCode(2))
        assertEquals(PurchaseResult.BILLING_RESPONSE_RESULT_ERROR, PurchaseResult.fromIntegerCode(IabHelper.IABHELPER_USER_CANCELLED))

        val events = mutableListOf<String>()
        // With the amazing sku owned, the inventory answer must list it as owned and still report
        // both prices.
        IabHelper.setOwnedSkusForTest(Product.AMAZING_ADVENTURE_SUPPORTER.sku)
        val boss = ShopBoss(host())
        // startRequest answers through one of three callbacks; recording each in events checks
        // that neither a missing-sku nor a failure call came.
        boss.startRequest(object : ShopBoss.ProductListRequestCallback {
            override fun onInventoryReceived(productDetails: Map<Product, SkuDetails>, ownedProducts: EnumSet<Product>) {
                events += "${productDetails.mapValues { it.value.price }} owned $ownedProducts"
            }
            override fun onSkuDetailNotReturned(skuMissingForThis: Product) { events += "missing $skuMissingForThis" }
            override fun onShopInitializationFailed(purchaseResult: PurchaseResult) { events += "failed $purchaseResult" }
        }, EnumSet.allOf(Product::class.java))
        // Lets the inventory answer arrive before any purchase starts.
        idle()

        val callback = object : ShopBoss.PurchaseRequestCallback {
            override fun onFailure(shouldShowError: Boolean) { events += "failure, show error $shouldShowError" }
            override fun onSuccess(purchase: Purchase) { events += "success ${purchase.sku}" }
        }
        // The same product is bought three times: a user cancel fails without an error, code 6
        // fails with one, and OK succeeds with the product's sku.
        for (response in listOf(IabHelper.IABHELPER_USER_CANCELLED, 6, IabHelper.BILLING_RESPONSE_RESULT_OK)) {
            IabHelper.setPurchaseResponseForTest(response)
            boss.purchase(Product.ADVENTURE_SUPPORTER, callback)
            idle()
        }
        // One inventory line, then one line per purchase attempt in loop order.
        assertEquals(listOf(
            "{ADVENTURE_SUPPORTER=\$1.00, AMAZING_ADVENTURE_SUPPORTER=\$3.00} owned [AMAZING_ADVENTURE_SUPPORTER]",
            "failure, show error false",
            "failure, show error true",
            "success ${Product.ADVENTURE_SUPPORTER.sku}"), events)
    }

    @Test
    fun supporterTypeRules() {
        val host = host()
        // The launch type only opens the screen; each check below passes its own product to
        // updateSupporterTypeInSettings.
        CompletePurchaseActivity.launch(host, SupporterType.ADVENTURE_SUPPORTER)
        val buy = next(host, CompletePurchaseActivity::class.java)
        val settings = Settings(buy)
        fun afterBuying(product: Product): SupporterType {
            buy.updateSupporterTypeInSettings(product)
            return settings.supporterType
        }

        // Current flags: a stored purchase does not count.
        assertEquals(SupporterType.NOT_A_SUPPORTER, afterBuying(Product.AMAZING_ADVENTURE_SUPPORTER))

        supporterBadges(enabled = true)
        // Flipping the flag alone changes what is read: the purchase stored by the first call now
        // counts as AMAZING_ADVENTURE_SUPPORTER.
        assertEquals(SupporterType.AMAZING_ADVENTURE_SUPPORTER, settings.supporterType)
        // Buying the lesser product does not lower a stored amazing supporter.
        assertEquals(SupporterType.AMAZING_ADVENTURE_SUPPORTER, afterBuying(Product.ADVENTURE_SUPPORTER))
        settings.supporterType = SupporterType.NOT_A_SUPPORTER
        // From none, each purchase sets its own type, and amazing then raises adventure.
        assertEquals(SupporterType.ADVENTURE_SUPPORTER, afterBuying(Product.ADVENTURE_SUPPORTER))
        assertEquals(SupporterType.AMAZING_ADVENTURE_SUPPORTER, afterBuying(Product.AMAZING_ADVENTURE_SUPPORTER))
    }

    /**
     * Each call builds a new MetricsActivity; the launch helpers start screens from it and its
     * started intents are read back.
     */
    private fun host(): MetricsActivity = Robolectric.buildActivity(MetricsActivity::class.java).setup().get()

    /** Builds the activity [from] started last, checking its class, and lets the shop's answers arrive. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Sends both halves of a key press, as a device delivers back, so handlers on either event see
     * it.
     */
    private fun pressBack(activity: Activity) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /**
     * Reads the message view of the latest dialog; it throws when no dialog has been shown.
     */
    private fun dialogMessage(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /** The app's own switch (AppGlobalFlags.ARE_SUPPORTER_BADGES_DISABLED, private setter), flipped only by tests. */
    private fun supporterBadges(enabled: Boolean) {
        // setBoolean with a null receiver sets the static field; enabled is inverted because the
        // flag names the disabled state.
        Class.forName("net.selvalix.elf.main.AppGlobalFlags").getDeclaredField("ARE_SUPPORTER_BADGES_DISABLED")
            .apply { isAccessible = true }.setBoolean(null, !enabled)
    }
}
