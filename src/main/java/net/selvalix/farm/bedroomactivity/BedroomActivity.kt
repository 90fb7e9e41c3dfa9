/*
 * Bedroom hub: all behaviour comes from HubActivity with the bedroom parent and screen id; launch
 * starts it from another activity.
 */
package net.selvalix.farm.bedroomactivity

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.farm.HubActivity
import net.selvalix.farm.ScreenId

/**
 * The bedroom hub with the dream episodes.
 */
class BedroomActivity : HubActivity(Episode.DoorParent.bedroom, ScreenId.Bedroom) {

    companion object {
        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, BedroomActivity::class.java))
        }
    }
}
