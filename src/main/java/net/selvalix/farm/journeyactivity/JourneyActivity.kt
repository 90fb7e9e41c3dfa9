package net.selvalix.farm.journeyactivity

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.farm.HubActivity
import net.selvalix.farm.ScreenId
import net.selvalix.farm.bedroomactivity.Episode

/**
 * The journey hub with the trip episodes.
 */
class JourneyActivity : HubActivity(Episode.DoorParent.journey, ScreenId.Journey) {

    companion object {
        /** Set by a reset of the game progress, for the next start of this screen. */
        private var wasJustReset = false

        /**
         * The flag is private, unlike BarnyardActivity's public var, so callers set it only
         * through this.
         */
        fun setWasJustReset(wasJustReset: Boolean) {
            this.wasJustReset = wasJustReset
        }

        fun launch(activity: AppCompatActivity) {
            // Starts a new hub on top of the caller; the caller is not finished.
            activity.startActivity(Intent(activity, JourneyActivity::class.java))
        }
    }
}
