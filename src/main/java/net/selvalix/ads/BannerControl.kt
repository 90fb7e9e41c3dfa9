/*
 * Fills a container with a banner ad and clears the container when the ad reports failure.
 * startBannerPicking empties the container, then launchBanner logs a metrics event and builds a
 * new AdmobBoss, passing itself as the OnBannerFailedCallback. A failure report is posted to the
 * Handler made at construction, so the cleanup runs on that Handler's thread. releaseHandler
 * removes any posted cleanup that has not run yet.
 */
package net.selvalix.ads

import android.os.Handler
import android.widget.FrameLayout

import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.Settings

class BannerControl(activity: MetricsActivity, containerFrameLayout: FrameLayout, bannerType: BannerAdsBoss.BannerType, bannerSizeHelper: BannerSizeHelper?) : OnBannerFailedCallback {

    enum class Network{
        ADMOB
    }
    private val activity: MetricsActivity
    private val settings: Settings
    private val containerFrameLayout: FrameLayout
    private var bannerSizeHelper: BannerSizeHelper?
    private val bannerType: BannerAdsBoss.BannerType
    private val handler: Handler

    init {
        this.activity = activity
        val context = this.activity.applicationContext
        settings = Settings(context)
        this.containerFrameLayout = containerFrameLayout
        this.bannerSizeHelper = bannerSizeHelper
        this.bannerType = bannerType
        // Handler() binds to the Looper of the constructing thread, so instances must be built on
        // a thread that has one, such as the UI thread.
        handler = Handler()
    }

    fun releaseHandler() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null)
    }

    fun startBannerPicking() {
        val network: Network
        network = Network.ADMOB

        // Clearing first means a repeated call replaces the old banner instead of stacking a
        // second one.
        containerFrameLayout.removeAllViews()

        launchBanner(network)
    }

    /**
     * This overload only stores the helper, which the next ADMOB launch passes to AdmobBoss.
     */
    fun launchBanner(bannerSizeHelper: BannerSizeHelper) {
        this.bannerSizeHelper = bannerSizeHelper
    }

    fun launchBanner(network: Network) {

        MetricsActivity.logEventWithOneParam(MetricsActivity.Event.ADS_GENERAL, "bannerLaunch", network.name)

        when (network) {

            Network.ADMOB -> {
                val admobBoss = AdmobBoss(activity, this.bannerSizeHelper, settings)
                admobBoss.createAd(containerFrameLayout, bannerType, this)
            }
        }
    }


    override fun OnBannerFailed(message: String) {
        // run the cleanup on the handler's thread
        handler.post(object :
            Runnable {
            override fun run() {
                this@BannerControl.OnFail()
            }
        })
    }

    private fun OnFail() {
        containerFrameLayout.removeAllViews()
    }
}
