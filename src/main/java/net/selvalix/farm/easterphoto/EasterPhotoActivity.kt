package net.selvalix.farm.easterphoto

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.main.MetricsActivity

/**
 * Shows the Easter picture taken at the end of EASTER005.
 */
class EasterPhotoActivity : MetricsActivity() {

    companion object {
        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, EasterPhotoActivity::class.java))
        }
    }
}
