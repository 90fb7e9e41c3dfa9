/*
 * Builds a frame-by-frame AnimationDrawable from a single sprite sheet in the app's assets. The
 * constructor lists the animation directory and reads the frame count from the first listed
 * asset's name. It then loads the matching sheet without the "__a" suffix, cuts it into equal
 * horizontal strips, and adds each strip as a frame of fixed duration. All public values are ready
 * once construction returns, and a badly named or too short animation throws RuntimeException.
 */
package net.selvalix.elf.main

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import android.graphics.drawable.AnimationDrawable

import java.io.IOException
import java.util.regex.Pattern

import net.selvalix.common.BitmapLoader

internal class AnimationLoader(context: Context, bitmapLoader: BitmapLoader, frameName: String, animationDir: String) {
    companion object {
        const val DEFAULT_FRAME_DURATION = 100
    }

    val animatedDrawable = AnimationDrawable()
    var frameCount = 0
    private val size: PointF
    /**
     * Durations are in milliseconds, as AnimationDrawable.addFrame expects, so 12 frames give 1200
     * ms.
     */
    val totalDuration: Long
        get() = (frameCount * DEFAULT_FRAME_DURATION).toLong()

    init {
        var assets: Array<String>? = null
        var assetsList: List<String>? = null
        try {
            assets = context.assets.list(animationDir)
            assetsList = (assets!!).toList()
        } catch (e: IOException) {
            if (AppGlobalFlags.APP_IS_BEING_DEBUGGED) {
                e.printStackTrace()
            }
        }

        // only the first asset is looked at; its name carries the frame count
        var firstStr: String? = null
        // A name such as anim_walk_12__a.png gives frameCount 12; one to three digits allow at
        // most 999 frames.
        val regex = "^anim_" + frameName + "_([0-9]{1,3})__a[.]png"
        val p = Pattern.compile(regex)
        for (str in assetsList!!) {
            firstStr = str
            val m = p.matcher(firstStr)
            if (m.find()) {
                frameCount = Integer.valueOf(m.group(1))
            } else {
                throw RuntimeException("invalid PNG file found in animation: " + firstStr + " directory=" + animationDir)
            }
            break
        }

        // An empty directory never enters the loop above, leaves frameCount at 0 and fails here.
        if (frameCount < 2) {
            throw RuntimeException("Not at least two frames found: " + frameName + " directory=" + animationDir)
        }

        // The sheet is the first asset's name with "__a.png" swapped for ".png", e.g.
        // anim_walk_12.png.
        val bitmap = bitmapLoader.getBitmapFromAsset(animationDir + "/" + firstStr!!.replace("__a.png", ".png"))!!

        // the frames are stacked vertically in one bitmap
        size = PointF(bitmap.width.toFloat(), bitmap.height.toFloat() / frameCount)

        for (i in 0..frameCount - 1) {
            // Each frame starts at the rounded multiple of the strip height: a 600 px sheet with
            // 12 frames gives 50 px strips, so frame 3 starts at y=150.
            val frame = Bitmap.createBitmap(bitmap, 0, Math.round(i * size.y), size.x.toInt(), size.y.toInt(), null, false)
            animatedDrawable.addFrame(SafeBitmapDrawable(frame), DEFAULT_FRAME_DURATION)
        }
        // The full sheet is released after slicing; the frames keep only their own bitmaps.
        bitmap.recycle()
        System.gc()
    }

    val animationFrameSize: Point
        get() = Point(size.x.toInt(), size.y.toInt())
}
