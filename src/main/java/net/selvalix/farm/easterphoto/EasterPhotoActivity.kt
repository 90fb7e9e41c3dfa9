package net.selvalix.farm.easterphoto

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.narrator.NarratorBoss.StoryPage
import net.selvalix.farm.ScreenId
import net.selvalix.farm.Stamp
import net.selvalix.farm.bedroomactivity.Episode
import net.selvalix.farm.easteractivity.EasterActivity

/**
 * Shows the Easter picture taken at the end of EASTER005, as the narrator's page
 * EASTER006_A_SEE_THE_PICTURE. Closing the page, or back, leads to the Easter hub.
 */
class EasterPhotoActivity : MetricsActivity() {

    private lateinit var screenHelper: ScreenHelper
    private lateinit var narratorBoss: NarratorBoss

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenHelper = ScreenHelper(this, Episode.DoorParent.easter.name, Stamp(ScreenId.EasterPhoto))
        narratorBoss = NarratorBoss(this, StoryPage.EASTER006_A_SEE_THE_PICTURE) { }
        narratorBoss.setClosedCallbackReceiver { onBackPressed() }
    }

    override fun onResume() {
        super.onResume()
        screenHelper.onResume()
        narratorBoss.show()
        screenHelper.fadeInStage()
    }

    override fun onBackPressed() {
        if (isBackButtonLocked) {
            return
        }
        screenHelper.fadeOutStage { EasterActivity.launch(this) }
    }

    companion object {
        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, EasterPhotoActivity::class.java))
        }
    }
}
