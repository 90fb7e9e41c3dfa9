/*
 * Base stage for single narrator pages: onCreate builds the screen helper and narrator, onResume
 * shows the page and fades in, and back or closing the narrator fades out before launching the
 * hub.
 */
package net.selvalix.farm

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.narrator.NarratorBoss.StoryPage
import net.selvalix.farm.bedroomactivity.Episode

/**
 * A stage that shows one narrator page of its parent's story. Closing the page, or back, fades out
 * to the parent's hub.
 */
abstract class StoryPageActivity(
    private val parent: Episode.DoorParent,
    private val screenId: ScreenId,
    private val launchHub: (AppCompatActivity) -> Unit
) : MetricsActivity() {

    private lateinit var screenHelper: ScreenHelper
    private lateinit var narratorBoss: NarratorBoss

    /**
     * Read once in onCreate, so a getter override is evaluated there and not again on resume.
     */
    abstract val page: StoryPage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenHelper = ScreenHelper(this, parent.name, Stamp(screenId))
        narratorBoss = NarratorBoss(this, page) { }
        // Closing the narrator takes the same back path, so the back lock and the fade apply there
        // too.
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
        screenHelper.fadeOutStage { launchHub(this) }
    }
}
