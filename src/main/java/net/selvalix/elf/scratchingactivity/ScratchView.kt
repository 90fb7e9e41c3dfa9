package net.selvalix.elf.scratchingactivity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import net.selvalix.common.BitmapLoader
import net.selvalix.elf.svg.Image

/**
 * Brush width in design-stage pixels; it is multiplied by scaleFactor, so a factor of 3 gives a
 * 120 px stroke.
 */
const val BRUSH_SIZE_RELATIVE_TO_DESIGN_STAGE = 40

/**
 * A view whose bitmap is erased to transparent where the user touches. The bitmap and its canvas
 * may be null if loading failed, and every drawing path checks for that.
 */
class ScratchView(
    context: Context,
    scratchable: Scratchable,
    sceneRootDir: String,
    bitmapLoader: BitmapLoader,
    scaleFactor: Float,
    private val stageShift: Point
) : View(context) {

    private val image = scratchable.image
    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null
    private val paint: Paint

    private val brushSize: Float

    private var lastLocation: Point? = null

    /**
     * Initializes a ScratchView instance.
     * @param scaleFactor - A scale factor that defines how much the erasing brush should be enlarged relative to the
     * design stage. So, a story scene which has images enlarged by a factor of 3 over the design stage will be passed
     * a scaleFactor of 3.
     */
    init {
        val fullImageName = sceneRootDir + "/" + scratchable.image.getFileNameWithLayerAndExtension()
        bitmap = bitmapLoader.getBitmapFromAsset(fullImageName)

        if (bitmap != null) {
            // The canvas draws straight into the loaded bitmap, so erasing changes the pixels that
            // onDraw shows and getScratchedPercentage counts.
            canvas = Canvas(bitmap!!)
        }

        val paint = Paint()
        paint.isFilterBitmap = true
        // SRC mode with a transparent color replaces pixels instead of blending, which clears them
        // to alpha 0.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        paint.color = Color.TRANSPARENT
        // The blur softens the brush edges, so edge pixels are partly cleared and not counted as
        // transparent.
        paint.maskFilter = BlurMaskFilter(5f, BlurMaskFilter.Blur.NORMAL)
        paint.strokeWidth = BRUSH_SIZE_RELATIVE_TO_DESIGN_STAGE * scaleFactor
        this.paint = paint

        // Radius used for the touch-down dot: 20 × scaleFactor, half the line stroke width, so the
        // dot matches the line.
        brushSize = scaleFactor * 20f
    }

    override fun onDraw(canvas: Canvas) {
        // Draw the given bitmap to the view canvas
        if (bitmap != null)
            canvas.drawBitmap(bitmap!!, 0f, 0f, null)
    }

    fun addToRoot(rootView: FrameLayout) {
        // To follow the design and the physical placement of the object, it is added onto the rootView manually at
        // this point.

        val width = bitmap!!.width
        // This throws if the bitmap failed to load or has already been freed.
        val height = bitmap!!.height

        val layoutParams = FrameLayout.LayoutParams(width, height, Gravity.TOP or Gravity.LEFT)
        // The view is placed at the image's design position plus the stage shift.
        layoutParams.setMargins(stageShift.x + image.position.x, stageShift.y + image.position.y, 0, 0)
        rootView.addView(this, layoutParams)
    }

    fun drawEventOnParentView(touchEventX: Float, touchEventY: Float) {
        // Touch coordinates come in the parent's space and are shifted into this view's space.
        val dispatchEventX = touchEventX - left
        val dispatchEventY = touchEventY - top

        // Nothing is drawn until onTouchDown has set lastLocation.
        if (canvas != null && lastLocation != null && paint != null) {
            // draw line from last point to this point
            canvas!!.drawLine(dispatchEventX, dispatchEventY, lastLocation!!.x.toFloat(), lastLocation!!.y.toFloat(), paint)
            // update location
            lastLocation!!.set(dispatchEventX.toInt(), dispatchEventY.toInt())

            invalidate()
        }

    }

    fun onTouchDown(touchEventX: Float, touchEventY: Float) {
        val dispatchEventX = touchEventX - left
        val dispatchEventY = touchEventY - top

        // when ACTION_DOWN start touch according to the x,y values
        lastLocation = Point(dispatchEventX.toInt(), dispatchEventY.toInt())

        if (canvas != null) {
            canvas!!.drawCircle(dispatchEventX, dispatchEventY, brushSize, paint)
            invalidate()
        }
    }

    /**
     * Returns the share of fully transparent pixels, from 0 to 1, not a percentage. Example: 2500
     * cleared out of 10000 pixels gives 0.25. It returns 0 when the bitmap is missing or recycled.
     */
    fun getScratchedPercentage(): Float {
        var percentage = 0f

        if (bitmap != null && !bitmap!!.isRecycled) {

            val width = bitmap!!.width
            val height = bitmap!!.height

            // Copies the whole bitmap into memory each time; width × height ints.
            val pixels = IntArray(width * height)
            bitmap!!.getPixels(pixels, 0, width, 0, 0, width, height)

            var transparentPixels = 0

            for (i in pixels.indices) {
                if (pixels[i] == Color.TRANSPARENT) {
                    ++transparentPixels
                }
            }

            percentage = transparentPixels.toFloat() / pixels.size
        }

        return percentage
    }

    fun freeBitmaps() {
        // The canvas is dropped before the recycle so that no further drawing touches a recycled
        // bitmap.
        canvas = null

        if (bitmap != null)
            bitmap!!.recycle()
        bitmap = null
    }
}
