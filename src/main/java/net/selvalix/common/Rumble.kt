/*
 * Drives the system Vibrator with fixed durations and patterns whose entries alternate wait and
 * vibrate milliseconds; appleDrop's -1 plays its pattern once.
 */
package net.selvalix.common

import android.content.Context
import android.os.Vibrator

class Rumble(context: Context) {

    private val vibrator: Vibrator

    init {
        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    fun cannonFire() {
        vibrator.vibrate(66)
    }

    fun startRumble() {
        val pattern = longArrayOf(0, 200, 30, 200)
        // Repeat index 0 loops the whole pattern until stopRumble cancels it.
        vibrator.vibrate(pattern, 0)
    }

    fun stopRumble() {
        vibrator.cancel()
    }

    fun oneRumble() {
        vibrator.vibrate(20)
    }

    fun appleDrop() {
        val pattern = longArrayOf(0, 200, 200, 150, 200, 100)
        vibrator.vibrate(pattern, -1)
    }
}
