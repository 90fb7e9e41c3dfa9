package net.selvalix.farm.barnyardactivity

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.main.MetricsActivity

/**
 * The barnyard hub with the farm episodes.
 */
class BarnyardActivity : MetricsActivity() {

    companion object {
        /** Set by a reset of the game progress, for the next start of this screen. */
        var wasJustReset = false

        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, BarnyardActivity::class.java))
        }
    }
}
