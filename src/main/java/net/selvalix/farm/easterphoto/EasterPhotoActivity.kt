package net.selvalix.farm.easterphoto

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.narrator.NarratorBoss.StoryPage
import net.selvalix.farm.ScreenId
import net.selvalix.farm.StoryPageActivity
import net.selvalix.farm.bedroomactivity.Episode
import net.selvalix.farm.easteractivity.EasterActivity

/**
 * Shows the Easter picture taken at the end of EASTER005, as the narrator's page
 * EASTER006_A_SEE_THE_PICTURE. Closing the page, or back, leads to the Easter hub.
 */
class EasterPhotoActivity : StoryPageActivity(Episode.DoorParent.easter, ScreenId.EasterPhoto, { EasterActivity.launch(it) }) {

    // Read in StoryPageActivity.onCreate, which runs after this initialiser, so the value is
    // already set.
    override val page = StoryPage.EASTER006_A_SEE_THE_PICTURE

    companion object {
        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, EasterPhotoActivity::class.java))
        }
    }
}
