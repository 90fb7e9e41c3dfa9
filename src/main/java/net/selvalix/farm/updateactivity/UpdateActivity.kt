package net.selvalix.farm.updateactivity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.main.AppGlobalFlags
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.narrator.NarratorBoss.StoryPage
import net.selvalix.farm.ScreenId
import net.selvalix.farm.Stamp
import net.selvalix.farm.barnyardactivity.BarnyardActivity
import net.selvalix.farm.bedroomactivity.Episode

/**
 * The screen shown after the last farm episode, FARM017: the narrator tells of the update to come
 * (the page for the store this build targets). Closing the page, or back, leads to the barnyard.
 */
class UpdateActivity : MetricsActivity() {

    private lateinit var screenHelper: ScreenHelper
    private lateinit var narratorBoss: NarratorBoss

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenHelper = ScreenHelper(this, Episode.DoorParent.barnyard.name, Stamp(ScreenId.Update))
        val page = if (AppGlobalFlags.currentTargetPlatform == AppGlobalFlags.TargetPlatform.KINDLE)
            StoryPage.FARM_FINAL__AMAZON else StoryPage.FARM_FINAL__GOOGLE
        narratorBoss = NarratorBoss(this, page) { }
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
        screenHelper.fadeOutStage { BarnyardActivity.launch(this) }
    }

    companion object {
        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, UpdateActivity::class.java))
        }
    }
}
