package net.selvalix.farm.easteractivity

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.main.MetricsActivity

/**
 * The Easter hub with the Easter episodes.
 */
class EasterActivity : MetricsActivity() {

    companion object {
        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, EasterActivity::class.java))
        }
    }
}
