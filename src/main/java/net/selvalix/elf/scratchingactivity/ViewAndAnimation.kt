package net.selvalix.elf.scratchingactivity

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import java.util.Random
import net.selvalix.elf.main.AppGlobalFlags
import net.selvalix.elf.svg.Image

/**
 * Drives an AnimationDrawable inside an ImageView through a Handler. Playback starts only if
 * AppGlobalFlags.ALLOWED_TO_PLAY_ANIMATIONS is set.
 */
class ViewAndAnimation
(val handler: Handler, val imageView: ImageView, val animDrawable: AnimationDrawable, private val totalDuration: Long, private val frameCount: Int, private var shouldHideAfterPlay: Boolean, var image: Image) {

    private var repetitions: Int = 0
    private var repetitionCount: Int = 0

    private var minWait: Float = 0.toFloat()
    private var maxWait: Float = 0.toFloat()

    private val looperRunnable = object : Runnable {
        override fun run() {
            loopStep()
        }
    }
    private var random = Random()

    /**
     * Play the animation
     */
    fun play() {
        imageView.setImageDrawable(animDrawable)
        animDrawable.setVisible(true, true)
        animDrawable.isOneShot = true
        if (AppGlobalFlags.ALLOWED_TO_PLAY_ANIMATIONS) {
            animDrawable.start()
        }
        imageView.visibility = View.VISIBLE
    }

    /**
     * Play the animation, then run some action, then recycle.
     *
     * @param runnableToRunAfterAnim A function to run after the animation is completed.
     */
    fun playAndRecycle(runnableToRunAfterAnim: () -> Unit) {
        // Run the action and recycle once the animation is done.
        imageView.visibility = View.VISIBLE
        // The 100 ms margin lets the last frame show before the action runs and the frames are
        // recycled.
        handler.postDelayed(object:Runnable {
            override fun run() {
                runnableToRunAfterAnim()
                // After this the frame bitmaps are recycled, so the animation must not be played
                // again.
                recycleAnimation()
            }
        }, totalDuration + 100)
        imageView.setImageDrawable(animDrawable)
        if (AppGlobalFlags.ALLOWED_TO_PLAY_ANIMATIONS) {
            animDrawable.setVisible(true, true)
            animDrawable.start()
        }
    }

    /**
     * Clear all references to the animation and references within the animation to allow proper releasing of memory.
     */
    fun recycleAnimation() {
        imageView.setAnimation(null)
        // Stops any pending loop step so that it cannot start recycled frames.
        handler.removeCallbacks(looperRunnable)
        if (shouldHideAfterPlay) {
            val parent = imageView.parent
            if (parent is ViewGroup) {
                parent.removeView(imageView)
            } else if (parent != null) {
                throw Exception("Unexpected parent type: '" + parent.javaClass.canonicalName + "'.")
            }
            imageView.setImageDrawable(null)
        }

        // When the view stays on screen, the last frame is kept because it may still be displayed.
        // Example: 10 frames with no hide recycles frames 0 to 8.
        val limit = frameCount - if (shouldHideAfterPlay) 0 else 1
        // Every frame is assumed to be a BitmapDrawable; any other type throws ClassCastException.
        for (i in 0..limit - 1) {
            (animDrawable.getFrame(i) as BitmapDrawable).bitmap.recycle()
        }
    }

    /**
     * Play the animation a given number of times. The view containing the animation will not be hidden.
     * @param repetitions Number of times to repeat the animation
     */
    fun playInLoop(repetitions: Int) {
        if (AppGlobalFlags.ALLOWED_TO_PLAY_ANIMATIONS) {
            this.repetitions = repetitions
            animDrawable.isOneShot = true
            imageView.visibility = View.VISIBLE
            repetitionCount = 0
            // The first step plays immediately; the later steps are scheduled through the handler.
            loopStep()
        }
    }

    private fun loopStep() {
        // The count is checked after the increment, so repetitions = 3 plays three times.
        repetitionCount++
        if (repetitionCount <= repetitions) {
            // repeat
            imageView.setImageDrawable(animDrawable)
            animDrawable.setVisible(true, true)
            if (AppGlobalFlags.ALLOWED_TO_PLAY_ANIMATIONS) {
                animDrawable.start()
            }
            // Random pause in seconds, converted to ms. Example: minWait 1 and maxWait 3 give 1000
            // to 3000 ms.
            val wait = (minWait + random.nextFloat() * (maxWait - minWait)) * 1000
            handler.postDelayed(looperRunnable, totalDuration + 2 + wait.toLong())
        }
    }

    /**
     * Clear all references to the animation and references within the animation to allow proper releasing of memory.
     * Will result in the view being removed from its parent.
     */
    fun recycle() {
        shouldHideAfterPlay = true
        recycleAnimation()
    }

    fun setWaits(minWait: Float, maxWait: Float) {
        this.minWait = minWait
        this.maxWait = maxWait
        this.random = Random()
    }

    fun stop(shouldHideTheView: Boolean) {
        if (shouldHideTheView)
            imageView.visibility = View.INVISIBLE
        animDrawable.stop()
        // Setting repetitions to zero makes the next scheduled loop step do nothing, so the loop
        // ends.
        repetitions = 0
    }

    fun playAndStayAtLastFrame(runnableToRunAfterAnim: () -> Unit) {
        imageView.visibility = View.VISIBLE
        handler.postDelayed(object:Runnable {
            override fun run() {
                runnableToRunAfterAnim()
                // Once playback has finished, the drawable is swapped for its last frame so the
                // view keeps showing it.
                val lastFrame = animDrawable.getFrame(animDrawable.numberOfFrames - 1)
                imageView.setImageDrawable(lastFrame)
            }
        }, totalDuration + 1)
        imageView.setImageDrawable(animDrawable)
        animDrawable.setVisible(true, true)
        animDrawable.isOneShot = true
        if (AppGlobalFlags.ALLOWED_TO_PLAY_ANIMATIONS) {
            animDrawable.start()
        }
    }

    fun hide() {
        imageView.visibility = View.INVISIBLE
    }

    fun bringToFront() {
        imageView.bringToFront()
    }

    fun show() {
        imageView.visibility = View.VISIBLE
    }
}
