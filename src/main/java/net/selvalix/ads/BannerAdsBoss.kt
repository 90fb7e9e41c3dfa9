/*
 * Finds the ad container inside a given layout and drives a CLASSIC BannerControl for it.
 * showBanner makes both layouts visible before starting the banner, and releaseHandler passes
 * teardown on to the control.
 */
package net.selvalix.ads

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import net.selvalix.elf.main.MetricsActivity
import net.selvalix.farm.R

class BannerAdsBoss(activity: MetricsActivity, adsViewGroup: ViewGroup, bannerSizeHelper: BannerSizeHelper) {

    enum class BannerType{
        CLASSIC,
        BOX
    }

    private val adsViewGroup: ViewGroup
    private val adsContainer: FrameLayout
    private val bannerControl: BannerControl

    init {
        this.adsViewGroup = adsViewGroup
        // The cast throws if R.id.adGoesHereLayout is missing from adsViewGroup or is not a
        // FrameLayout.
        adsContainer = adsViewGroup.findViewById<View>(R.id.adGoesHereLayout) as FrameLayout
        bannerControl = BannerControl(activity, adsContainer, BannerType.CLASSIC, bannerSizeHelper)
    }

    fun showBanner() {
        adsViewGroup.visibility = View.VISIBLE
        adsContainer.visibility = View.VISIBLE
        bannerControl.startBannerPicking()
    }

    fun releaseHandler() {
        bannerControl.releaseHandler()
    }

}
