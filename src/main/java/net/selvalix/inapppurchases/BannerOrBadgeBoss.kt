/*
 * Decides what shows in the top-left corner and the ads area of a screen whose views are siblings
 * of rootView under the same parent. When the supporter type changes, onSupporterTypeChanged
 * either hides that corner entirely (global flag) or chooses by supporter type. Non-supporters get
 * a banner ad, or an offline placeholder, plus a remove-ads button. The two supporter tiers get a
 * silver or gold badge instead. The banner holder created here must be released through
 * releaseHandlers.
 */
package net.selvalix.inapppurchases

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.ads.BannerAdsBoss
import net.selvalix.ads.BannerSizeHelper
import net.selvalix.common.NetworkUtils
import net.selvalix.elf.main.AppGlobalFlags
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.Settings
import net.selvalix.elf.menuactivity.MessageHelper
import net.selvalix.farm.R
import net.selvalix.farm.rootactivity.SupporterStateUpdater

class BannerOrBadgeBoss(private val activity: MetricsActivity,
                        private val rootView: FrameLayout,
                        private val settings: Settings)
        : SupporterStateUpdater.OnSupporterTypeChangedListener {

    /**
     * This is looked up at construction, so rootView must already have a ViewGroup parent.
     * Otherwise the cast throws.
     */
    private val cornerbadgeImageView: ImageView = (rootView.parent as ViewGroup).findViewById(R.id.cornerbadgeImageView)

    /**
     * Set only when maybeShowAdsBanner runs while the device is online. It stays null for
     * supporters and offline users.
     */
    private var bannersBoss: BannerAdsBoss? = null




    /**
     * Hides only the badge and the ads container. The placeholder, remove-ads and background views
     * keep their current visibility.
     */
    fun update() {
        hideBannerOrBadgeViews()
    }

    private fun hideBannerOrBadgeViews() {
        cornerbadgeImageView.visibility = View.GONE
        (rootView.parent as ViewGroup).findViewById<View>(R.id.adsContainerLayout).visibility = View.GONE
    }



    private fun reactToSupporterType() {
        val supporterType = settings.supporterType

        // Any other supporter type falls to the empty branch and leaves every view as it was.
        when (supporterType) {
            SupporterType.NOT_A_SUPPORTER -> {
                cornerbadgeImageView.visibility = View.GONE
                maybeShowAdsBanner(activity)
            }
            SupporterType.ADVENTURE_SUPPORTER, SupporterType.AMAZING_ADVENTURE_SUPPORTER -> showSupporterBadge(supporterType)
            else -> {}
        }
    }

    private fun hideBannerAndBadgesViewsInTopLeftCorner() {
        (rootView.parent as ViewGroup).findViewById<View>(R.id.adGoesHereLayout).visibility = View.GONE
        (rootView.parent as ViewGroup).findViewById<View>(R.id.removeAdsView).visibility = View.GONE
        (rootView.parent as ViewGroup).findViewById<View>(R.id.hackyBackgroundView).visibility = View.GONE
        cornerbadgeImageView.visibility = View.GONE
    }

    private fun showSupporterBadge(supporterType: SupporterType) {
        (rootView.parent as ViewGroup).findViewById<View>(R.id.adGoesHereLayout).visibility = View.INVISIBLE
        (rootView.parent as ViewGroup).findViewById<View>(R.id.removeAdsView).visibility = View.GONE
        (rootView.parent as ViewGroup).findViewById<View>(R.id.hackyBackgroundView).visibility = View.GONE
        cornerbadgeImageView.visibility = View.VISIBLE
        // The click listener captures the supporter type from this call. A later change only takes
        // effect when this method runs again.
        cornerbadgeImageView.setOnClickListener { v -> onBadgeClicked(v.context, supporterType) }
        when (supporterType) {
            SupporterType.ADVENTURE_SUPPORTER -> cornerbadgeImageView.setImageResource(R.drawable.cornerbadge_silver)
            SupporterType.AMAZING_ADVENTURE_SUPPORTER -> cornerbadgeImageView.setImageResource(R.drawable.cornerbadge_gold)
            else -> {}
        }
    }

    protected fun onBadgeClicked(context: Context, supporterType: SupporterType) {
        // AMAZING_ADVENTURE_SUPPORTER gets the gold message. Every other type, including
        // non-supporters, gets the silver one.
        MessageHelper.showToast(context, context.resources.getString(when
        (supporterType) {
            SupporterType.AMAZING_ADVENTURE_SUPPORTER -> R.string.cornerbadge_clicked__gold
            else -> R.string.cornerbadge_clicked__silver
        }))
    }

    private fun maybeShowAdsBanner(context: Context) {
        val adsContainerLayout = (rootView.parent as ViewGroup).findViewById<ViewGroup>(R.id.adsContainerLayout)
        val bannerSizeHelper = BannerSizeHelper(context)
        // Online, a new BannerAdsBoss is created on each call and replaces the stored one.
        // Offline, the container and placeholder are made visible, and the placeholder is sized by
        // the same helper.
        if (NetworkUtils.isDeviceOnline(context)) {
            bannersBoss = BannerAdsBoss(activity, adsContainerLayout, bannerSizeHelper)
            bannersBoss!!.showBanner()
        } else {
            val internetOrRemoveAdsLayout = (rootView.parent as ViewGroup).findViewById<FrameLayout>(R.id.adGoesHereLayout)
            adsContainerLayout.visibility = View.VISIBLE
            internetOrRemoveAdsLayout.visibility = View.VISIBLE
            bannerSizeHelper.setUpContainerView(internetOrRemoveAdsLayout)
        }

        val removeAdsView = (rootView.parent as ViewGroup).findViewById<View>(R.id.removeAdsView)
        val hackyBackgroundView = (rootView.parent as ViewGroup).findViewById<View>(R.id.hackyBackgroundView)
        // The remove-ads button is set up in both branches. The cast requires the MetricsActivity
        // passed in to be an AppCompatActivity.
        RemoveAdsButtonBoss(activity as AppCompatActivity, removeAdsView, hackyBackgroundView, adsContainerLayout).show()
    }




    /**
     * Does nothing when no banner was created, because bannersBoss is still null then.
     */
    fun releaseHandlers() {
        if (bannersBoss != null) {
            bannersBoss!!.releaseHandler()
        }
    }

    override fun onSupporterTypeChanged() {
        // The flag is read on every change, so it overrides the supporter type whenever it is set.
        if (AppGlobalFlags.ARE_SUPPORTER_BADGES_DISABLED) {
            hideBannerAndBadgesViewsInTopLeftCorner()
        } else {
            reactToSupporterType()
        }
    }
}
