/*
 * Picks one of four banner size classes from the screen size once, at construction, and uses it to
 * size ad containers. determineBannerSize tests 84% of the screen width and 17% of its height
 * against tablet and hi-res ad sizes, first converted from dp to pixels, then, if allowUnscaled is
 * set, as raw pixels. getBannerSizeAsAPoint maps the class to ad dimensions, which
 * setUpForcedContainerView turns into container pixels. The container setters cast layoutParams,
 * so they need the parent layout type they expect.
 */
package net.selvalix.ads

import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

class BannerSizeHelper @JvmOverloads constructor(
    private val context: Context,
    allowUnscaled: Boolean = true
) {
    private var metrics: DisplayMetrics
    private var widthAvailableForBanner: Int = 0
    private var heightAvailableForBanner: Int = 0
    val bannerSize: BannerSize

    enum class BannerSize {
        TABLET_EVEN_IF_SCALED,
        TABLET_UNSCALED,
        HI_RES,
        LOW_RES
    }


    init {
        metrics = context.resources.displayMetrics
        // bannerSize is a val computed here, so a later change in screen size does not update it.
        bannerSize = determineBannerSize(metrics, allowUnscaled)
    }

    private fun determineBannerSize(metrics: DisplayMetrics, allowUnscaled: Boolean): BannerSize {
        // Example: a 1080x1920 screen at density 2.625 gives 907x326 available; 730 dp is 1916 px,
        // so the scaled tablet test fails, but 907>=730 and 326>=90 give TABLET_UNSCALED.
        widthAvailableForBanner = (metrics.widthPixels * 0.84f).toInt()
        heightAvailableForBanner = (metrics.heightPixels * 0.17f).toInt()

        // The order sets priority: scaled tablet first, then unscaled tablet, and HI_RES only when
        // neither tablet case fits.
        return if (widthAvailableForBanner >= scaledSizeOf(730)
            && heightAvailableForBanner >= scaledSizeOf(90)
        ) {
            BannerSize.TABLET_EVEN_IF_SCALED
        } else if (allowUnscaled
            && widthAvailableForBanner >= 730
            && heightAvailableForBanner >= 90
        ) {
            BannerSize.TABLET_UNSCALED
        } else if (widthAvailableForBanner >= scaledSizeOf(480)
            && heightAvailableForBanner >= scaledSizeOf(60)
        ) {
            BannerSize.HI_RES
        } else {
            BannerSize.LOW_RES
        }
    }

    private fun scaledSizeOf(width: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            width.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }

    /**
     * Both tablet classes map to 728x90; they differ only in whether setUpForcedContainerView
     * converts these numbers from dp.
     */
    fun getBannerSizeAsAPoint(): Point {
        when (bannerSize) {
            BannerSize.TABLET_UNSCALED -> return Point(728, 90)
            BannerSize.HI_RES -> return Point(480, 60)
            BannerSize.LOW_RES -> return Point(320, 50)
            BannerSize.TABLET_EVEN_IF_SCALED -> return Point(728, 90)
        }
    }

    /**
     * Sizes a centred box container for a 300x250 dp ad plus 10 px; at density 2.0 that is 610x510
     * px. The container's parent must give it FrameLayout.LayoutParams.
     */
    fun setForcedBoxBannerSize(boxBannerContainer: FrameLayout) {
        val baseWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            300f, metrics
        ).toInt()
        val baseHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            250f,
            metrics
        ).toInt()// enough for a 300x250 ad
        val bannerLp = boxBannerContainer.layoutParams as FrameLayout.LayoutParams
        bannerLp.width = baseWidth + 10
        bannerLp.height = baseHeight + 10
        bannerLp.gravity = Gravity.CENTER
        boxBannerContainer.layoutParams = bannerLp
    }

    fun setUpContainerView(adsContainer: FrameLayout) {

        val adsContainerLp = adsContainer.layoutParams as LinearLayout.LayoutParams
        adsContainerLp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        adsContainerLp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Weight 0 keeps the parent LinearLayout from stretching the container beyond its content.
        adsContainerLp.weight = 0f
        adsContainer.layoutParams = adsContainerLp
    }

    fun setUpForcedContainerView(adsContainer: FrameLayout) {

        val bannerSizeP = getBannerSizeAsAPoint()

        val widthInPx: Int
        val heightInPx: Int

        if (bannerSize === BannerSize.TABLET_UNSCALED) {
            // unscaled sizes are used as raw pixels
            widthInPx = bannerSizeP.x
            heightInPx = bannerSizeP.y
        } else {
            // Example: HI_RES at density 2.0 turns 480x60 dp into 960x120 px, and the container
            // becomes 962x122.
            widthInPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                bannerSizeP.x.toFloat(),
                metrics
            ).toInt()
            heightInPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                bannerSizeP.y.toFloat(),
                metrics
            ).toInt()
        }

        val adsContainerLp = adsContainer.layoutParams as LinearLayout.LayoutParams
        adsContainerLp.width = widthInPx + 2
        adsContainerLp.height = heightInPx + 2
        adsContainerLp.weight = 0f

        adsContainer.layoutParams = adsContainerLp
    }


}
