/*
 * BannerControl builds one of these for each banner launch and calls createAd with the container,
 * the banner type and itself as the failure callback.
 */
package net.selvalix.ads

import android.app.Activity
import android.widget.FrameLayout

import net.selvalix.elf.main.Settings

class AdmobBoss(activity: Activity, bannerSizeHelper: BannerSizeHelper?, settings: Settings) {

    fun createAndShowBoxBannerAd(adsContainer: FrameLayout) {
    }

    fun createAd(adsContainerView: FrameLayout, bannerType: BannerAdsBoss.BannerType, onBannerFailedCallback: OnBannerFailedCallback) {
    }

    fun release() {
    }
}
