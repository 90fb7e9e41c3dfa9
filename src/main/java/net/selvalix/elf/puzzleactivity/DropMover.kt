/*
 * Makes an image view fall in steps on a Handler. Each step moves its top margin down by a
 * fraction of its height, then reposts itself after 120 ms. After the given number of steps it
 * hides the view and recycles the animation.
 */
package net.selvalix.elf.puzzleactivity

import android.os.Handler
import android.view.View
import android.widget.FrameLayout

import java.util.Random

import net.selvalix.elf.scratchingactivity.ViewAndAnimation

class DropMover(private val anim: ViewAndAnimation,
                private val handler: Handler,
                private val steps: Int) : Runnable {
    private var step: Int = 0
    private var random: Random? = null

    /**
     * Seeds random but does not reset step, so it resumes from the current step count.
     */
    fun startDropping(delay: Int) {
        random = Random(System.currentTimeMillis())
        handler.postDelayed(object: Runnable{

            override fun run() {
                nextStep()
            }

        }, delay.toLong())
    }

    /**
     * Resets step but keeps random; if random was never seeded, nothing is offset.
     */
    fun startDropping() {
        step = 0
        nextStep()
    }

    override fun run() {
        nextStep()
    }

    private fun nextStep() {
        val iv = anim.imageView
        val params = iv.layoutParams as FrameLayout.LayoutParams
        // The offset is 0 to -5, so the divisor is 5 to 10. For example, a height of 200 moves the
        // view 20 to 40 px.
        val newY = iv.top + (iv.height / (10 + maybeRandomOffset()))
        params.setMargins(iv.left, newY, params.rightMargin, params.bottomMargin)
        iv.layoutParams = params
        iv.requestLayout()
        // With steps of 1 or less, the first call hides the view immediately.
        if (++step < steps) {
            handler.postDelayed(this, 120)
        } else {
            iv.visibility = View.INVISIBLE
            anim.recycle()
        }
    }

    private fun maybeRandomOffset(): Int {
        return random?.let {
            it.nextInt(6) * -1
        } ?: 0
    }

    interface OnDroppedListener {
        // none yet...
    }
}
