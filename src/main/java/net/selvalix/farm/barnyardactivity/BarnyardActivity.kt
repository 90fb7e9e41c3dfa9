package net.selvalix.farm.barnyardactivity

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.farm.HubActivity
import net.selvalix.farm.ScreenId
import net.selvalix.farm.bedroomactivity.Episode

/**
 * The barnyard hub with the farm episodes.
 */
class BarnyardActivity : HubActivity(Episode.DoorParent.barnyard, ScreenId.Barnyard) {

    companion object {
        /** Set by a reset of the game progress, for the next start of this screen. */
        var wasJustReset = false

        fun launch(activity: AppCompatActivity) {
            // Starts a new hub on top of the caller; the caller is not finished.
            activity.startActivity(Intent(activity, BarnyardActivity::class.java))
        }
    }
}
