/*
 * Decodes images from the app's assets with BitmapFactory, scaled to the screen density, and
 * tracks the bitmaps it returns directly so freeAllBitmaps can recycle them. getBitmapFromAsset is
 * the entry point. For a .png name it builds the image from a JPEG colour file and a separate PNG
 * whose red channel becomes alpha. Otherwise it decodes the file directly. One
 * BitmapFactory.Options instance is shared by every decode, and each step rewrites its
 * inPreferredConfig, so the config in force is whatever the latest step set.
 */
package net.selvalix.common

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Bitmap.Config
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Shader
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import java.io.IOException
import java.io.InputStream
import java.util.Locale

class BitmapLoader(activity: AppCompatActivity, scaleFactor: Float) {
    private val assetManager: AssetManager
    private val options: BitmapFactory.Options
    private val alphaPaint: Paint
    /**
     * Bitmaps returned by the direct decode path. freeAllBitmaps sets this to null, after which
     * getBitmapFromAsset returns null.
     */
    var allLoadedBitmaps: MutableList<Bitmap>?
    private var lastMaskBitmap: Bitmap? = null

    init {
        assetManager = activity.assets
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val maxDensity = displayMetrics.densityDpi
        options = BitmapFactory.Options()
        // Decoding scales by inTargetDensity/inDensity, roughly scaleFactor: with densityDpi 320
        // and scaleFactor 2, inDensity is 160, so a 100-pixel-wide asset decodes about 200 pixels
        // wide; the Int conversion truncates a fractional quotient.
        options.inDensity = (maxDensity / scaleFactor).toInt()
        options.inTargetDensity = maxDensity
        options.inScaled = true
        options.inPreferredConfig = Config.ARGB_8888
        this.allLoadedBitmaps = ArrayList()
        alphaPaint = Paint()
        // keeps only the red channel, written into alpha
        alphaPaint.colorFilter = ColorMatrixColorFilter(ColorMatrix(floatArrayOf(
                0f, 0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f, 0f,
                1f, 0f, 0f, 0f, 0f)))
    }

    fun getBitmapFromAsset(fileName: String): Bitmap? {
        if (allLoadedBitmaps == null) {
            return null
        }

        val isPNG = fileName.lowercase(Locale.US).endsWith(".png")
        // Reset first because an earlier call may have left RGB_565 or ARGB_4444 in the shared
        // options; the path-based override then applies on top.
        options.inPreferredConfig = Config.ARGB_8888
        overrideBitmapQualityForSomeBitmaps(fileName)
        // For PNG names the colour/alpha pair is combined, and that result is returned without
        // being added to allLoadedBitmaps.
        val mixedBitmap = if (isPNG) tryToLoadMixedBitmap(fileName) else null
        if (mixedBitmap != null) {
            return mixedBitmap
        }
        val loadBitmap = loadBitmap(fileName, isPNG, false)
        allLoadedBitmaps!!.add(loadBitmap)
        return loadBitmap
    }

    /**
     * Decodes with retries and closes the stream through use, even when decoding throws; an asset
     * that cannot be opened becomes a RuntimeException naming the path.
     */
    private fun loadBitmap(filePath: String, isPNG: Boolean, isAlpha: Boolean): Bitmap {
        val bitmapInputStream: InputStream
        try {
            bitmapInputStream = getInputStreamForImageFile(filePath)
        } catch (e: IOException) {
            e.printStackTrace()
            throw RuntimeException("Error opening bitmap: $filePath")
        }

        val bitmap = bitmapInputStream.use { tryLoadingBitmapWithMultipleTries(isPNG, it, isAlpha) }
        return bitmap
    }

    /**
     * Makes up to three decode attempts, with a garbage collection and a 50 ms pause after each
     * out-of-memory error. All attempts reuse the same stream, rewound to its start.
     */
    private fun tryLoadingBitmapWithMultipleTries(isPNG: Boolean, bitmapInputStream: InputStream, isAlpha: Boolean): Bitmap {
        var bitmap: Bitmap
        // The mark has to be set before the first decode so every reset() can rewind;
        // Int.MAX_VALUE keeps it valid however many bytes a failed decode read.
        bitmapInputStream.mark(Int.MAX_VALUE)
        try {
            bitmap = tryLoading(isPNG, bitmapInputStream, isAlpha)
        } catch (outOfMemoryError: OutOfMemoryError) {
            System.gc()
            try {
                Thread.sleep(50)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            try {
                bitmapInputStream.reset()
                bitmap = tryLoading(isPNG, bitmapInputStream, isAlpha)
            } catch (outOfMemoryError1: OutOfMemoryError) {
                System.gc()
                try {
                    Thread.sleep(50)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                try {
                    bitmapInputStream.reset()
                    bitmap = tryLoading(isPNG, bitmapInputStream, isAlpha)
                } catch (outOfMemoryError2: OutOfMemoryError) {
                    throw RuntimeException("gave up trying to load bitmap")
                }

            }

        }

        return bitmap
    }

    // a png is stored as an rgb jpg plus a separate alpha png
    private fun tryToLoadMixedBitmap(filePath: String): Bitmap {
        // For "dir/tree.png" this yields "tree.png"; a path with no '/' is taken whole.
        val pieces = filePath.substring(TextUtils.lastIndexOf(filePath, '/') + 1)
        val fileName = pieces.substring(0, pieces.length - ".png".length)
        // "dir/tree.png" becomes "dir/tree__rgb.jpg" and "dir/tree__a.png"; "tree.png" stays at the root.
        return getMixedBitmap(filePath.substring(0, filePath.lastIndexOf('/') + 1), fileName + "__rgb.jpg", fileName + "__a.png")
    }

    /**
     * Writes the red channel of a into an ALPHA_8 mask through alphaPaint. The mask is shared: the
     * next call with the same size erases and redraws it, so a caller must finish with it first,
     * as getMixedBitmap does.
     */
    private fun convertToAlphaMask(a: Bitmap): Bitmap {
        val out: Bitmap
        if (lastMaskBitmap == null || lastMaskBitmap!!.height != a.height || lastMaskBitmap!!.width != a.width) {
            out = Bitmap.createBitmap(a.width, a.height, Config.ALPHA_8)
            lastMaskBitmap = out
        } else {
            out = lastMaskBitmap!!
            // Clearing to transparent is needed because drawing blends over whatever the previous
            // mask left.
            out.eraseColor(0x00000000)
        }
        val canvas = Canvas(out)
        canvas.drawBitmap(a, 0f, 0f, alphaPaint)
        return out
    }

    private fun getMixedBitmap(directory: String, rgbFileName: String, alphaFileName: String): Bitmap {
        // The directory ends with its '/', or is empty for the asset root.
        val rgb = loadBitmap("$directory$rgbFileName", false, false)
        // Loaded as a PNG with isAlpha so tryLoading keeps ARGB_8888 for it, while the JPEG above
        // decodes as RGB_565.
        val a = loadBitmap("$directory$alphaFileName", true, true)
        val b = convertToAlphaMask(a)
        val result = Bitmap.createBitmap(rgb.width, rgb.height, Config.ARGB_8888)
        val canvas = Canvas(result)
        val shader = createShader(rgb)
        val paint = Paint()
        paint.shader = shader
        // The shader-backed paint colours each mask pixel from rgb at the same position and takes
        // its alpha from the mask, giving an ARGB_8888 image the size of the colour file.
        canvas.drawBitmap(b, 0f, 0f, paint)
        return result
    }

    @Throws(IOException::class)
    fun getInputStreamForImageFile(fileName: String?): InputStream {
        val inputStream: InputStream
        // Paths are relative to the assets root; the caller owns and must close the stream.
        inputStream = assetManager.open(fileName)
        return inputStream
    }

    private fun overrideBitmapQualityForSomeBitmaps(filePath: String) {
        if (filePath.contains("/SCRATCHABLES/")) {
            options.inPreferredConfig = Config.ARGB_8888
        } else if (filePath.contains("/day01/anim")) {
            options.inPreferredConfig = Config.ARGB_4444
        }
    }

    /**
     * Config precedence: whatever the options already hold, then ARGB_8888 for alpha files, then
     * RGB_565 for any non-PNG, which wins when both apply. The config stays set in the shared
     * options afterwards.
     */
    fun tryLoading(isPng: Boolean, inputStream: InputStream?, isAlpha: Boolean): Bitmap {
        val bitmap: Bitmap
        if (isAlpha) {
            options.inPreferredConfig = Config.ARGB_8888
        }
        if (!isPng) {
            options.inPreferredConfig = Config.RGB_565
        }
        bitmap = BitmapFactory.decodeStream(inputStream, null, options)
        return bitmap
    }

    /**
     * Recycles every tracked bitmap and drops the list, so the loader returns nothing more; a
     * second call finds null and does nothing.
     */
    fun freeAllBitmaps() {
        if (allLoadedBitmaps != null) {
            for (bitmap in allLoadedBitmaps!!) {
                bitmap.recycle()
            }
            allLoadedBitmaps!!.clear()
            allLoadedBitmaps = null
        }
    }

    companion object {

        private fun createShader(rgb: Bitmap): Shader {
            // CLAMP extends rgb's edge pixels beyond its bounds instead of tiling it.
            return BitmapShader(rgb, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }

        /**
         * When isPng or isMutable is set, copies into config with the requested mutability and
         * recycles the input, so the caller must stop using the original; otherwise the same
         * instance comes back.
         */
        fun convert(bitmap: Bitmap, isPng: Boolean, isMutable: Boolean, config: Config?): Bitmap {
            if (isPng || isMutable) {
                val result = bitmap.copy(config, isMutable)
                bitmap.recycle()
                return result
            } else {
                return bitmap
            }
        }

        /**
         * Visits only direct children: for each ImageView it cancels and detaches any animation
         * and clears the drawable, leaving nested groups untouched.
         */
        fun releaseAllDrawables(viewGroup: ViewGroup) {
            for (i in 0..viewGroup.childCount - 1) {
                val child = viewGroup.getChildAt(i)
                if (child is ImageView) {
                    val imageView = child
                    val animation = imageView.getAnimation()
                    if (animation != null) {
                        animation.cancel()
                        child.clearAnimation()
                        imageView.setAnimation(null)
                    }
                    imageView.setImageDrawable(null)
                }
            }
        }
    }
}
