package net.selvalix.farm.updateactivity

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.main.MetricsActivity

/**
 * The screen shown after the last farm episode, FARM017.
 */
class UpdateActivity : MetricsActivity() {

    companion object {
        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, UpdateActivity::class.java))
        }
    }
}
