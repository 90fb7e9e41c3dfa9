/*
 * Slides a view by a fraction of its own size: moveBy is multiplied by the view's width and
 * height, so (0.5, 0) on a 200 px wide view moves 100 px right. Each variant builds a fresh
 * TranslateAnimation, either toward the offset or back from it to the view's place, optionally
 * decelerating and keeping the last frame. Sizes are read at call time, so a view not yet laid out
 * gives zero movement.
 */
package net.selvalix.elf.puzzleactivity.plugins

import android.graphics.PointF
import android.view.View
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation

import net.selvalix.elf.main.AppGlobalFlags

internal class MoveAnimation(private val view: View, private val moveBy: PointF, private val duration: Long) {

    fun start() {
        val x = view.width * moveBy.x
        val y = view.height * moveBy.y
        val animation: Animation = TranslateAnimation(0f, x, 0f, y)
        animation.duration = duration
        // Nothing runs when ALLOWED_TO_PLAY_ANIMATIONS is false.
        if (AppGlobalFlags.ALLOWED_TO_PLAY_ANIMATIONS) view.startAnimation(animation)
    }

    fun startReversed() {
        val x = view.width * moveBy.x
        val y = view.height * moveBy.y
        val animation: Animation = TranslateAnimation(x, 0f, y, 0f)
        animation.duration = duration
        if (AppGlobalFlags.ALLOWED_TO_PLAY_ANIMATIONS) view.startAnimation(animation)
    }

    fun startReversedWithEaseOut() {
        val x = view.width * moveBy.x
        val y = view.height * moveBy.y
        val animation: TranslateAnimation = TranslateAnimation(x, 0f, y, 0f)
        animation.interpolator = DecelerateInterpolator()
        animation.duration = duration
        // The last frame here is the view's own position, so the view stays drawn there.
        animation.fillAfter = true
        if (AppGlobalFlags.ALLOWED_TO_PLAY_ANIMATIONS) view.startAnimation(animation)
    }

    fun startWithEaseOut() {
        val x = view.width * moveBy.x
        val y = view.height * moveBy.y
        val animation: TranslateAnimation = TranslateAnimation(0f, x, 0f, y)
        animation.interpolator = DecelerateInterpolator()
        animation.duration = duration
        animation.fillAfter = true
        if (AppGlobalFlags.ALLOWED_TO_PLAY_ANIMATIONS) view.startAnimation(animation)
    }

    fun startWithEaseOutNoFill() {
        val x = view.width * moveBy.x
        val y = view.height * moveBy.y
        val animation: TranslateAnimation = TranslateAnimation(0f, x, 0f, y)
        animation.interpolator = DecelerateInterpolator()
        animation.duration = duration
        // Unlike start and startWithEaseOut, this runs regardless of ALLOWED_TO_PLAY_ANIMATIONS
        // and does not keep the last frame.
        view.startAnimation(animation)
    }

    fun startWithEaseOutButStayAtEnd() {
        val currentX = view.width * moveBy.x
        val currentY = view.height * moveBy.y
        val animation = TranslateAnimation(0f, currentX, 0f, currentY)
        animation.interpolator = DecelerateInterpolator()
        animation.duration = duration
        animation.fillAfter = true
        // Keeps the view drawn at the offset after the end, though a view animation leaves its
        // layout position unchanged.
        animation.isFillEnabled = true
        view.startAnimation(animation)
    }

}
