/*
 * Slides a checklist image view vertically by a given offset over 1.4 seconds.
 */
package net.selvalix.elf.puzzleactivity

import android.view.animation.TranslateAnimation
import android.widget.ImageView

class CheckListAnimator(private val listImageView: ImageView) {

    companion object {
        private const val ANIMATION_DURATION = 1400L
    }

    /**
     * animateToY is a pixel delta from the view's current position, not an absolute Y.
     */
    fun startAnimation(animateToY: Int) {
        val animTranslate = TranslateAnimation(0.0f, 0.0f, 0.0f, animateToY.toFloat())
        animTranslate.duration = ANIMATION_DURATION
        // Keeps the drawn end position, but the view's layout bounds stay where they were.
        animTranslate.fillAfter = true
        listImageView.startAnimation(animTranslate)
    }

}
