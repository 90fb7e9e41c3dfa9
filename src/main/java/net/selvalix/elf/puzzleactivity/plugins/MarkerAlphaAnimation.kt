/*
 * Pulses an ImageView's alpha between 0.2 and 0.9 on a Handler, posting itself after each fade
 * until the count reaches the limit, then making the view invisible one duration later. start
 * shows the view before the first fade, and stopAndHide removes this runnable's pending posts and
 * hides the view.
 */
package net.selvalix.elf.puzzleactivity.plugins

import android.os.Handler
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView

import net.selvalix.elf.main.AppGlobalFlags

internal class MarkerAlphaAnimation(private val view: ImageView, private val handler: Handler) : Runnable {
    private var durationInMillis: Long = 1000
    private val MIN = 0.2f
    private val MAX = 0.9f
    private var state = State.FADING_OUT
    /**
     * Starts at 1 and rises on each fade-in. With a limit of 3 the runs are fade in, fade out,
     * fade in, and then the view turns invisible.
     */
    private var repetitionCount = 1
    private var repetitionLimit = Int.MAX_VALUE
    fun start() {
        view.visibility = View.VISIBLE
        run()
    }

    fun stopAndHide() {
        view.visibility = View.GONE
        view.animation = null
        handler.removeCallbacks(this)
    }

    private fun startFade(fromAlpha: Float, toAlpha: Float) {
        val alphaAnimation = AlphaAnimation(fromAlpha, toAlpha)
        alphaAnimation.duration = durationInMillis
        // With animations disallowed, alpha stays unchanged but run still reschedules itself.
        if (AppGlobalFlags.ALLOWED_TO_PLAY_ANIMATIONS) view.startAnimation(alphaAnimation)
    }

    /**
     * Affects only the fades and delays that start after this call.
     */
    fun setDuration(durationInMillis: Long) {
        this.durationInMillis = durationInMillis
    }

    // Alternates between fading in and out, rescheduling itself until the repetition limit is reached
    override fun run() {
        if (state === State.FADING_OUT) {
            state = State.FADING_IN
            startFade(MIN, MAX)
            repetitionCount++
        } else {
            state = State.FADING_OUT
            startFade(MAX, MIN)
        }
        if (repetitionCount < repetitionLimit) handler.postDelayed(this, durationInMillis)
        else handler.postDelayed({ view.visibility = View.INVISIBLE }, durationInMillis)
    }

    fun setRepetitionLimit(repetitionLimit: Int) {
        this.repetitionLimit = repetitionLimit
    }

    private enum class State {
        FADING_OUT, FADING_IN
    }
}
