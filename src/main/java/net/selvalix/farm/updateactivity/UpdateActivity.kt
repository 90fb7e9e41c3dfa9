package net.selvalix.farm.updateactivity

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.main.AppGlobalFlags
import net.selvalix.elf.narrator.NarratorBoss.StoryPage
import net.selvalix.farm.ScreenId
import net.selvalix.farm.StoryPageActivity
import net.selvalix.farm.barnyardactivity.BarnyardActivity
import net.selvalix.farm.bedroomactivity.Episode

/**
 * The screen shown after the last farm episode, FARM017: the narrator tells of the update to come
 * (the page for the store this build targets). Closing the page, or back, leads to the barnyard.
 */
class UpdateActivity : StoryPageActivity(Episode.DoorParent.barnyard, ScreenId.Update, { BarnyardActivity.launch(it) }) {

    // A getter, so the platform flag is read each time page is read, not once at construction.
    override val page
        get() = if (AppGlobalFlags.currentTargetPlatform == AppGlobalFlags.TargetPlatform.KINDLE)
            // Any platform other than KINDLE gets the Google page.
            StoryPage.FARM_FINAL__AMAZON else StoryPage.FARM_FINAL__GOOGLE

    companion object {
        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, UpdateActivity::class.java))
        }
    }
}
