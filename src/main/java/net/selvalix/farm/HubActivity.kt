package net.selvalix.farm

import android.os.Bundle

import java.util.Locale

import kotlin.math.roundToInt

import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.main.Settings
import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.main.StatefulImageView
import net.selvalix.elf.puzzleactivity.toLaunchIntent
import net.selvalix.elf.svg.Image
import net.selvalix.farm.bedroomactivity.Episode
import net.selvalix.farm.rootactivity.SupporterStateUpdater
import net.selvalix.inapppurchases.BannerOrBadgeBoss

/**
 * A hub: a stage with one button per episode of its parent, from the art in
 * "<parent>/episode_buttons/". A button shows "<id>__open" once its episode is COMPLETED and
 * "<id>__active" otherwise; a tap fades the stage out with the episode's title and opens the
 * episode. Back fades out and finishes, which returns to RootActivity, the screen under every hub.
 */
abstract class HubActivity(
    private val parent: Episode.DoorParent,
    private val screenId: ScreenId
) : MetricsActivity() {

    private lateinit var screenHelper: ScreenHelper
    private lateinit var bannerOrBadgeBoss: BannerOrBadgeBoss

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stage's assets come from the folder named by parent.name, which DoorParent keeps
        // lower case.
        screenHelper = ScreenHelper(this, parent.name, Stamp(screenId))
        StageButtonsBoss(this).addMenuButton()
        // The banner boss needs screenHelper.rootView, so it is built after screenHelper.
        bannerOrBadgeBoss = BannerOrBadgeBoss(this, screenHelper.rootView, Settings(this))
        bannerOrBadgeBoss.update()
        // The updater tells bannerOrBadgeBoss when the shop answers, so the boss must exist first.
        SupporterStateUpdater(this, bannerOrBadgeBoss).update()
    }

    /** The buttons are rebuilt on every resume from the states stored now; those of an earlier resume go first. */
    override fun onResume() {
        super.onResume()
        screenHelper.freeAllBitmaps()
        screenHelper.onResume()
        // episodes[id]!! below expects a row for every shown Id; a missing row throws
        // NullPointerException.
        val episodes = DoorsTable(applicationContext).getEpisodes()
        // TRIP000B gets no button: it is only reached from TRIP000.
        Episode.Id.entries.filter { it.parent == parent && it != Episode.Id.TRIP000B }
            .forEachIndexed { index, id -> addEpisodeButton(id, index, episodes[id]!!.state) }
        screenHelper.fadeInStage()
    }

    private fun addEpisodeButton(id: Episode.Id, index: Int, state: Episode.State) {
        val name = id.name.lowercase(Locale.US)
        val sf = screenHelper.scaleFactor
        // Index 5 lies in row 1, column 1: x = 136 + 256 = 392, y = 102 + 116 = 218, before
        // scaling.
        val x = FIRST_X + index % COLUMNS * STEP_X
        val y = FIRST_Y + index / COLUMNS * STEP_Y
        val image = Image(
            "episode_buttons", "${name}__active", (x * sf).roundToInt(), (y * sf).roundToInt(),
            (WIDTH * sf).roundToInt(), (HEIGHT * sf).roundToInt(), "png", null,
            "${name}__active,${name}__open", null
        )
        val button = screenHelper.addImageView(image) as StatefulImageView
        // Only COMPLETED shows the open image; UNTOUCHED and OPENED both show the active one.
        button.showImageForState(if (state == Episode.State.COMPLETED) "${name}__open" else "${name}__active")
        button.setOnClickListener {
            // The episode is launched from the fade-out callback, not at the tap itself.
            screenHelper.fadeOutStage(id) { startActivity(id.toLaunchIntent(this)) }
        }
    }

    override fun onStop() {
        // Bitmaps are freed on stop; onResume frees again and rebuilds the buttons.
        screenHelper.freeAllBitmaps()
        super.onStop()
    }

    override fun onDestroy() {
        // Releases the handlers the banner boss holds before the activity goes.
        bannerOrBadgeBoss.releaseHandlers()
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (isBackButtonLocked) {
            return
        }
        // The empty callback launches nothing, unlike StoryPageActivity, which opens a hub.
        screenHelper.fadeOutStage { }
    }

    companion object {
        /* the button grid in design-stage pixels, centred in the safe frame: four buttons a row,
           up to five rows (the 18 journey episodes) */
        private const val COLUMNS = 4
        /**
         * The gaps are 256 - 240 = 16 px between columns and 116 - 100 = 16 px between rows.
         */
        private const val WIDTH = 240
        private const val HEIGHT = 100
        private const val STEP_X = 256
        private const val STEP_Y = 116
        private const val FIRST_X = 136
        private const val FIRST_Y = 102
    }
}
