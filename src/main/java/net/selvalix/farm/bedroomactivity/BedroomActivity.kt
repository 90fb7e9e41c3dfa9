package net.selvalix.farm.bedroomactivity

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.main.MetricsActivity

/**
 * The bedroom hub with the dream episodes.
 */
class BedroomActivity : MetricsActivity() {

    companion object {
        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, BedroomActivity::class.java))
        }
    }
}
