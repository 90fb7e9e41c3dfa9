package net.selvalix.farm.journeyactivity

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.main.MetricsActivity

/**
 * The journey hub with the trip episodes.
 */
class JourneyActivity : MetricsActivity() {

    companion object {
        /** Set by a reset of the game progress, for the next start of this screen. */
        private var wasJustReset = false

        fun setWasJustReset(wasJustReset: Boolean) {
            this.wasJustReset = wasJustReset
        }

        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, JourneyActivity::class.java))
        }
    }
}
