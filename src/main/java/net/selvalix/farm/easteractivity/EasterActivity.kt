/*
 * Easter hub whose buttons, fades and back handling all come from HubActivity; launch opens it
 * with an explicit intent from any activity.
 */
package net.selvalix.farm.easteractivity

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.farm.HubActivity
import net.selvalix.farm.ScreenId
import net.selvalix.farm.bedroomactivity.Episode

/**
 * The Easter hub with the Easter episodes.
 */
class EasterActivity : HubActivity(Episode.DoorParent.easter, ScreenId.Easter) {

    companion object {
        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, EasterActivity::class.java))
        }
    }
}
