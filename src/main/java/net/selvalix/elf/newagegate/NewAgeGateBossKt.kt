/*
 * Shared helpers for the age gate: logging under the Image class's simple name, the view-tag key
 * for blinking state, a delayed-post shortcut, and conversions of digits to word resources and
 * numerals.
 */
@file:JvmName("NewAgeGateBossKt")

package net.selvalix.elf.newagegate

import android.os.Handler
import android.util.Log
import net.selvalix.elf.svg.Image
import net.selvalix.farm.R

val image = Image::class

/**
 * View-tag key under which each typed-digit view stores its TypedDigitDisplayState.
 */
val BLINKING = R.id.blinking_tag

internal inline fun logDebug(text: () -> String) {
    Log.d(image.java.simpleName, text())
}

private inline fun logInfo(text: () -> String) {
    Log.i(image.java.simpleName, text())
}

private inline fun logWarning(text: () -> String) {
    Log.w(image.java.simpleName, text())
}

private inline fun logError(text: () -> String) {
    Log.e(image.java.simpleName, text())
}

internal fun Handler.postAfter(durationInMs: Long, function: () -> Unit) {
    postDelayed(
        function,
        durationInMs
    )
}

/**
 * Checks ordered, element-by-element equality after copying both sides with toList.
 */
internal infix fun List<Digit>.matches(digits: List<Digit>): Boolean {
    return toList() == digits.toList()
}

fun Int.toResource() = StringResource(this)

fun Digit.toWord() = when (this) {
    Digit._1 -> R.string.digit_word__1.toResource()
    Digit._2 -> R.string.digit_word__2.toResource()
    Digit._3 -> R.string.digit_word__3.toResource()
    Digit._4 -> R.string.digit_word__4.toResource()
    Digit._5 -> R.string.digit_word__5.toResource()
    Digit._6 -> R.string.digit_word__6.toResource()
    Digit._7 -> R.string.digit_word__7.toResource()
    Digit._8 -> R.string.digit_word__8.toResource()
    Digit._9 -> R.string.digit_word__9.toResource()
}

/**
 * Uses the declaration position plus one, so _7 at index 6 becomes "7".
 */
fun Digit.toIntegerText() = (Digit.values().indexOf(this) + 1).toString()
