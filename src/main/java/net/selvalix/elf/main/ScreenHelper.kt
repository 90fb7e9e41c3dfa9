/*
 * Builds a fixed 1280x768 design stage inside the activity, scales it to the display, and fills it
 * with image views loaded from the scene's asset folder. The constructor sets the content view,
 * reads the display metrics, hides the stage behind a loading layout and locks input. onResume
 * then computes the scale factor, creates the BitmapLoader and sizes the stage, so it must run
 * before any image is added or loaded. fadeInStage reveals the stage and unlocks input when it
 * ends. fadeOutStage locks input, shows the next episode title, frees every bitmap, runs the
 * caller's callback and finishes the activity.
 */
package net.selvalix.elf.main

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnTouchListener
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.widget.FrameLayout
import android.widget.FrameLayout.LayoutParams
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import java.io.IOException
import java.io.InputStream
import java.util.Locale

import kotlin.jvm.JvmStatic
import kotlin.reflect.KClass

import net.selvalix.common.BitmapLoader
import net.selvalix.elf.i8n.Language
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.farm.R
import net.selvalix.farm.Stamp
import net.selvalix.farm.applyViewIdFor
import net.selvalix.farm.tuttiLogStart
import net.selvalix.farm.bedroomactivity.Episode

class ScreenHelper {

    /**
     * Filled by createImageViewWithAnimation under each image's animation key and read by
     * startAnimations; a second image with the same key replaces the earlier entry.
     */
    private val animations = mutableMapOf<String, ViewAndAnimation>()
    /**
     * Stored by fadeOutStage and invoked at the end of the fade-out, after bitmaps are freed and
     * before activity.finish(); the default does nothing.
     */
    private var runThisAfterFadeOut: () -> Unit = { }

    private val sceneRootDir: String
    private val stamp: Stamp
    private val activity: MetricsActivity
    /**
     * Filled once in the constructor; onResume and setStageSize reuse these values rather than
     * measuring again.
     */
    private val displayMetrics = DisplayMetrics()
    /**
     * Null until the first onResume, which creates a new loader with the current scale factor.
     */
    var bitmapLoader: BitmapLoader? = null
        private set

    /**
     * Set by fadeOutStage and read when the fade-out ends; null there shows the generic loading
     * text instead of a title.
     */
    private var episodeThatWillBeLoaded: Episode.Id? = null
    var scaleFactor = 0.0f
        private set
    /**
     * Null until setStageSize and (0, 0) afterwards; the !! reads below throw NullPointerException
     * if views are added before onResume.
     */
    private var shift: Point? = null

    /**
     * Returning true consumes every touch on the outer layout while it is locked, so children
     * receive none.
     */
    private val lockTouchListener = OnTouchListener { _, _ -> true }
    protected var lockClickListener = OnClickListener { }
    /**
     * The scaled stage; every image view created here is added to it with FrameLayout margins.
     */
    val rootView: FrameLayout
    /**
     * Outer layout that is faded in and out and made to swallow input while locked.
     */
    private val rootRootLayout: RelativeLayout
    private val loadingLayoutX: View

    private val fadeOutAnimListener: AnimationListener

    private val fadeInAnimationListener: AnimationListener

    constructor(activity: MetricsActivity, sceneRootDir: String, stamp: Stamp) {
        tuttiLogStart(stamp)
        this.activity = activity
        this.sceneRootDir = sceneRootDir
        this.stamp = stamp
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        activity.setContentView(R.layout.blank_stage_screen)
        (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                ).defaultDisplay.getMetrics(displayMetrics)
        rootView = activity.findViewById(R.id.rootFrameLayout)
        rootRootLayout = activity.findViewById(R.id.rootRootFrameLayout)
        rootRootLayout.visibility = View.INVISIBLE
        loadingLayoutX = activity.findViewById(R.id.loadingLayoutX)
        loadingLayoutX.visibility = View.VISIBLE
        // Input stays locked until fadeInStage's animation ends and calls unlockAfterLoading.
        lockWhileLoading()

        fadeOutAnimListener = createFadeOutAnimListener(activity)
        fadeInAnimationListener = createFadeInAnimListener()
    }

    /**
     * Shows the episode's title on the loading layout, in the language taken from the settings
     * override.
     */
    constructor(activity: MetricsActivity, episodeId: Episode.Id, stamp: Stamp
                ) : this(activity, episodeId.sceneRootDir, stamp) {
        val settings = Settings(activity)
        val language = Language.fromSettingsString(settings.getLanguageOverride())
        showEpisodeTitle(episodeId, language)
    }

    private fun createFadeInAnimListener(): AnimationListener {
        return object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                loadingLayoutX.visibility = View.GONE
                loadingLayoutX.visibility = View.INVISIBLE
            }

            /**
             * The stage becomes visible and input is unlocked only when the 700 ms fade-in ends,
             * so taps during the animation are swallowed.
             */
            override fun onAnimationEnd(animation: Animation) {
                rootRootLayout.visibility = View.VISIBLE
                unlockAfterLoading()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        }
    }

    private fun createFadeOutAnimListener(activity: MetricsActivity): AnimationListener {
        return object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                lockWhileLoading()
            }

            /**
             * Order matters: the title is shown and bitmaps are freed before the callback runs,
             * and the activity finishes whatever the callback does.
             */
            override fun onAnimationEnd(animation: Animation) {
                unlockAfterLoading()
                loadingLayoutX.visibility = View.VISIBLE
                rootRootLayout.visibility = View.INVISIBLE
                val settings = Settings(activity)
                val language = Language.fromSettingsString(settings.getLanguageOverride())
                showEpisodeTitle(episodeThatWillBeLoaded, language)
                // Empties rootView and releases its drawables, so views made by addImageView are
                // gone after this point.
                freeAllBitmaps()
                runThisAfterFadeOut()
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                activity.finish()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        }
    }

    fun showEpisodeTitle(episodeId: Episode.Id?, language: Language?) {
        val loadingTextView: View = loadingLayoutX.findViewById(R.id.loadingText)
        val titleTextView = loadingLayoutX.findViewById<TextView>(R.id.episodeTitleLoadingText)
        // The title id is used as a string resource; a null episode or a non-positive id takes the
        // else branch, showing the generic loading text and progress.
        val titleId = episodeId?.getEpisodeTitle(language) ?: -1
        if (titleId > 0) {
            val scale = displayMetrics.density
            // A positive title id requires the episode button image to exist in assets, because
            // loadImageFromAssets yields null on IOException and the next line dereferences it
            // with !!.
            val drawable = loadImageFromAssets(episodeId)
            // The bounds scale the intrinsic size by display density, so a 200x100 drawable at
            // density 2.0 is drawn at 400x200.
            drawable!!.setBounds(0, 0, (drawable.intrinsicWidth * scale).toInt(), (drawable.intrinsicHeight * scale).toInt())
            titleTextView.setCompoundDrawables(null, drawable, null, null)
            loadingTextView.visibility = View.GONE
            titleTextView.setText(titleId)
            titleTextView.visibility = View.VISIBLE
            titleTextView.gravity = Gravity.CENTER_HORIZONTAL

            // as soon as we show the title we want the loading thingie to stop
            val pgrLoading = loadingLayoutX.findViewById<View>(R.id.loadingProgress)
            pgrLoading.visibility = View.GONE
        } else {
            loadingTextView.visibility = View.VISIBLE
            val pgrLoading = loadingLayoutX.findViewById<View>(R.id.loadingProgress)
            pgrLoading.visibility = View.VISIBLE
            titleTextView.visibility = View.GONE
        }
    }

    private fun loadImageFromAssets(episodeId: Episode.Id?): Drawable? {
        var result: Drawable?
        try {
            // Get input stream
            val name = episodeId!!.parent.name + "/episode_buttons" +
                    "/" + episodeId.name.lowercase(Locale.US) + "__active__rgb.jpg"
            // use closes the stream even if decoding throws.
            result = activity.assets.open(name).use { ims: InputStream -> Drawable.createFromStream(ims, null) }
        } catch (ex: IOException) {
            result = null
        }
        return result
    }

    /**
     * Locks both the back button flag and touches and clicks on the outer layout;
     * unlockAfterLoading reverses all three at the end of either fade.
     */
    fun lockWhileLoading() {
        activity.isBackButtonLocked = true
        rootRootLayout.setOnTouchListener(lockTouchListener)
        rootRootLayout.setOnClickListener(lockClickListener)
    }

    fun unlockAfterLoading() {
        rootRootLayout.setOnTouchListener(null)
        rootRootLayout.setOnClickListener(null)
        activity.isBackButtonLocked = false
    }

    fun onResume() {
        rootRootLayout.visibility = View.INVISIBLE
        // The two sides are swapped so width is always the larger: portrait metrics of 1080x1920
        // become height 1080 and width 1920, and the stage is always laid out for landscape.
        var screenHeight = displayMetrics.heightPixels
        var screenWidth = displayMetrics.widthPixels
        if (screenWidth < screenHeight) {
            screenHeight = displayMetrics.widthPixels
            screenWidth = displayMetrics.heightPixels
        }
        val window = activity.window
        val r = Rect()
        window.decorView.getWindowVisibleDisplayFrame(r)
        // Each resume creates a fresh BitmapLoader with the newly computed factor.
        scaleFactor = calculateScaleFactor(screenHeight, screenWidth)
        bitmapLoader = BitmapLoader(activity, scaleFactor)
        setStageSize(scaleFactor)
    }

    private fun setStageSize(scaleFactor: Float) {
        val lp = rootView.layoutParams as RelativeLayout.LayoutParams
        // With scale 1.5 the stage is 1920x1152 pixels.
        lp.width = (DESIGN_STAGE_WIDTH*scaleFactor).toInt()
        lp.height = (DESIGN_STAGE_HEIGHT *scaleFactor).toInt()
        // Swapped as in onResume, so the larger side is the width here too.
        val screenHeight = minOf(displayMetrics.heightPixels, displayMetrics.widthPixels)
        val screenWidth = maxOf(displayMetrics.heightPixels, displayMetrics.widthPixels)
        // The stage view itself is centred by its margins, so a negative offset is possible. In the
        // 1920x1080 example the stage is 1152 high, giving a top margin of (1080 - 1152) / 2 = -36.
        // Child margins, drags and drop tests then all share the stage's frame: the shift is zero.
        lp.setMargins((screenWidth-lp.width)/2, (screenHeight-lp.height)/2, 0, 0)
        shift = Point(0, 0)
        rootView.layoutParams = lp
    }

    fun addImageView(image: Image): ImageView {
        val result: ImageView
        // Animated images go through AnimationLoader; all others are static or stateful views.
        result = if (image.isAnimation) {
            createImageViewWithAnimation(image)
        } else {
            createImageViewWithStaticImage(image)
        }
        return result
    }

    private fun createImageViewWithAnimation(image: Image): ImageView {
        val animationName = image.frameName
        val context = activity.applicationContext
        val b = bitmapLoader
        // Animation files sit under an "animations" folder inside the scene root.
        val animationFile = "$sceneRootDir/animations/$animationName"
        val loader = AnimationLoader(context, b!!, animationName, animationFile)
        val animatedDrawable = loader.animatedDrawable
        val animationFrameSize = loader.animationFrameSize
        val animView = createImageView(image, animationFrameSize.x , animationFrameSize.y)
        // The view initially shows frame 0 until the animation is played.
        animView.setImageDrawable(animatedDrawable.getFrame(0))
        // The hide flag is set only when the file name without extension is exactly
        // "hideAfterPlay".
        val hideAfterPlay = TAG_HIDE_AFTER_PLAY == image.filenameWithoutExtension
        // A missing key throws after createImageView has already added the view to rootView.
        val animationKey = image.getAnimationKey() ?: throw Exception("animation key was null.")
        animations[animationKey] =
            ViewAndAnimation(
                Handler(), animView, animatedDrawable,
                loader.totalDuration, loader.frameCount, hideAfterPlay, image
            )
        return animView
    }

    private fun createImageViewWithStaticImage(image: Image): ImageView {
        val result: ImageView
        if (image.stateImages != null) {
            result = createStatefulImageView(image)
        } else {
            val bitmap = loadBitmapForImage(image)
            result = createImageView(image, bitmap.width, bitmap.height)
            // The bitmap's own pixel size becomes the view's layout size.
            result.setImageDrawable(SafeBitmapDrawable(bitmap))
        }
        return result
    }

    fun createDrawable(image: Image): SafeBitmapDrawable {
        val drawable: SafeBitmapDrawable
        val bitmap = loadBitmapForImage(image)
        drawable = SafeBitmapDrawable(bitmap)
        return drawable
    }

    fun loadBitmapForImage(image: Image): Bitmap {
        val file: String
        val fileName = image.getFileNameWithLayerAndExtension()
        // Pen images come from the shared "dreams/pens/" folder, so "pens/x.png" resolves to
        // "dreams/pens/pens/x.png"; every other name resolves under sceneRootDir.
        if(fileName.startsWith("pens/") || fileName.startsWith("pens_active/")){
            file = "dreams/pens/" + image.getFileNameWithLayerAndExtension()
        }
        else {
            file = sceneRootDir + "/" + image.getFileNameWithLayerAndExtension()
        }
        val b = bitmapLoader
        // A null result from the loader becomes an exception naming the path.
        return b!!.getBitmapFromAsset(file) ?: throw Exception(
            "Unable to load bitmap for file '$file'."
        )
    }

    private fun createStatefulImageView(image: Image): StatefulImageView {
        val view = StatefulImageView(activity)
        val stateImages = image.stateImages ?: throw Exception("state images was null.")
        // first of all load the bitmap that serves as template
        val bitmap = loadBitmapForImage(image)
        var drawable0: SafeBitmapDrawable? = null
        // stateImages is comma separated; " a__open, ,b " yields "a__open" and "b", empty entries
        // are skipped, and the first non-empty one becomes the initial drawable.
        for (fn in stateImages.trim().split(',')) {
            val f = fn.trim()
            if (f.isNotEmpty()) {
                val b = loadBitmapForImage(image.cloneWithDifferentFilename(f))
                val drawable = SafeBitmapDrawable(b)
                view.setImageForState(f, drawable)
                if (drawable0 == null) {
                    drawable0 = drawable
                }
            }
        }
        // If every entry is empty, the view shows nothing but is still sized by the template
        // bitmap.
        if (drawable0 != null) {
            view.setImageDrawable(drawable0)
        }
        val tag = image.nameForTagOfImageView
        view.tag = tag
        // The id drops the state suffix while the tag keeps it, so "door__open" and "door" get the
        // same view id.
        val viewId = tag.removeAnyStateSuffixes()
        applyViewIdFor(view, stamp, viewId)
        val params = LayoutParams(
            bitmap.width, bitmap.height, Gravity.TOP or Gravity.LEFT
        )
        // Margins place the view at its design position plus the stage shift, which setStageSize
        // sets to zero.
        params.setMargins(
            image.position.x + shift!!.x, image.position.y + shift!!.y, 0, 0
        )
        rootView.addView(view, params)
        return view
    }

    private fun createImageView(image: Image, width: Int, height: Int): ImageView {
        val view = ImageView(activity)
        val tag = image.nameForTagOfImageView
        applyViewIdFor(view, stamp, tag)
        view.tag = tag
        val params = LayoutParams(
            width,
            height, Gravity.TOP or Gravity.LEFT
        )
        params.setMargins(
            image.position.x + shift!!.x, image.position.y + shift!!.y, 0, 0
        )
        rootView.addView(view, params)
        return view
    }

    /**
     * Drawables of direct ImageView children are cleared before removal, then the remaining
     * drawables and the loader's bitmaps are released; the loader step is skipped if onResume
     * never ran.
     */
    fun freeAllBitmaps() { // from all views
// first release the immediate children
        var i = 0
        val childCount = rootView.childCount
        while (i < childCount) {
            val child = rootView.getChildAt(i)
            if (child is ImageView) {
                child.setImageDrawable(null)
            }
            i++
        }
        // then remove the children
        rootView.removeAllViews()
        // and now the rest ...
        BitmapLoader.releaseAllDrawables(rootView)
        if (bitmapLoader != null) {
            bitmapLoader!!.freeAllBitmaps()
        }
    }

    /**
     * Returns the live map, so animations added later are visible to earlier callers.
     */
    fun getAnimatedViews(): Map<String, ViewAndAnimation> {
        return animations
    }

    /**
     * Fades the outer layout from alpha 0 to 1 over 700 ms; the listener reveals the stage and
     * unlocks input when it ends.
     */
    fun fadeInStage() {
        val fadeIn: Animation = AlphaAnimation(0.0f, 1.0f)
        fadeIn.duration = 700
        fadeIn.reset()
        rootRootLayout.startAnimation(fadeIn)
        fadeIn.setAnimationListener(fadeInAnimationListener)
    }

    /**
     * With a null episode the loading layout shows the generic loading text after the fade-out.
     */
    fun fadeOutStage(runThisAfterFadeOut: () -> Unit) {
        fadeOutStage(null, runThisAfterFadeOut)
    }

    /**
     * Both values are kept in fields read by the shared listener, so a second call before the
     * first fade ends replaces the first call's callback and episode.
     */
    fun fadeOutStage(episodeThatWillBeLoaded: Episode.Id?, runThisAfterFadeOut: () -> Unit) {
        this.runThisAfterFadeOut = runThisAfterFadeOut
        this.episodeThatWillBeLoaded = episodeThatWillBeLoaded
        val fadeOut: Animation = AlphaAnimation(1.0f, 0.0f)
        fadeOut.duration = 700
        fadeOut.reset()
        rootRootLayout.startAnimation(fadeOut)
        fadeOut.setAnimationListener(fadeOutAnimListener)
    }

    fun loadImage(pressedImage: Image): Bitmap {
        return loadBitmapForImage(pressedImage)
    }
    
    fun startAnimations(animations: Array<String>){
        for (animationKey in animations) {
            // A key that was not registered through addImageView throws NullPointerException here,
            // so the animated images must be added first.
            val animation: ViewAndAnimation = getAnimatedViews()[animationKey]!!
            animation.playInLoop(600)
        }
    }

    /**
     * Returns a copy, so callers cannot change the internal shift; requires onResume to have run.
     */
    val stageShift: Point
        get() = Point(shift)

    fun setViewPositionWithShift(v: View, x: Int, y: Int) {
        setViewPosition(v, x + shift!!.x, y + shift!!.y)
    }

    companion object {
        /* stage sizes in pixels */
        private const val DESIGN_STAGE_WIDTH = 1280
        const val STAGE_SAFEFRAME_WIDTH = 1024
        const val STAGE_SAFEFRAME_HEIGHT = 660
        const val DESIGN_STAGE_HEIGHT = 768
        private const val TAG_HIDE_AFTER_PLAY = "hideAfterPlay"

        // scaled area inside the safe frame;
        // we derive scale factor for the Y and the X axis
        // we use the greatest possible scale factor
        private fun calculateScaleFactor(screenHeight: Int, screenWidth: Int): Float {
            val maxSFX = screenWidth / DESIGN_STAGE_WIDTH.toFloat()
            val maxSFY = screenHeight / DESIGN_STAGE_HEIGHT.toFloat()
            // The larger ratio makes the stage cover the screen on both axes.
            val maxSF = if (maxSFX > maxSFY) maxSFX else maxSFY
            val minSFX = screenWidth / STAGE_SAFEFRAME_WIDTH.toFloat()
            val minSFY = screenHeight / STAGE_SAFEFRAME_HEIGHT.toFloat()
            val minSF = if (minSFX < minSFY) minSFX else minSFY
            // The smaller ratio caps the scale so the scaled 1024x660 safe frame still fits on the
            // screen.
            return if (maxSF < minSF) maxSF else minSF
        }

        @JvmStatic
        fun setViewPosition(v: View, left: Int, top: Int) {
            // The view must have FrameLayout.LayoutParams, as every view added by this class has;
            // any other type throws ClassCastException.
            val lp = v.layoutParams as LayoutParams
            lp.setMargins(left, top, 0, 0)
            v.layoutParams = lp
            v.requestLayout()
        }

        @JvmStatic
        fun setViewPositionLikeAnotherView(v: View, reference: View) {
            val lp = v.layoutParams as LayoutParams
            // Copies the reference's left and top from its last layout pass, which are 0 before it
            // has been laid out.
            lp.setMargins(reference.left, reference.top, 0, 0)
            v.layoutParams = lp
            v.requestLayout()
        }
    }
}

/**
 * Its Java simple name, "ScreenHelper", is the log tag for the helpers below.
 */
val screenHelper: KClass<ScreenHelper> = ScreenHelper::class

@Suppress("unused")
private fun logDebug(text: () -> String) {
    Log.d(screenHelper.java.simpleName, text())
}

@Suppress("unused")
private fun logInfo(text: () -> String) {
    Log.i(screenHelper.java.simpleName, text())
}

@Suppress("unused")
private fun logWarning(text: () -> String) {
    Log.w(screenHelper.java.simpleName, text())
}

@Suppress("unused")
private fun logError(text: () -> String) {
    Log.e(screenHelper.java.simpleName, text())
}

/** Strips any trailing "__active", "__open" or "__unaccessible" state suffix. */
internal fun String.removeAnyStateSuffixes(): String {
    var result = this
    // Suffixes are stripped once each, in this order: "x__open__active" becomes "x", but
    // "x__active__open" only becomes "x__active".
    for (state in listOf("active", "open", "unaccessible")) {
        result = result.removeSuffix("__$state")
    }
    return result
}
