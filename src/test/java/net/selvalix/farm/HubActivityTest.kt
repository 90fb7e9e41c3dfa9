/*
 * Checks the episode hubs under Robolectric: JourneyActivity and EasterActivity are built, episode
 * buttons are found by view tag, and clicks are followed to the intents the hub starts. Hubs
 * animate and post delayed work, so each step waits a second of fake time on the main looper
 * before asserting. One case changes an episode's stored state through DoorsTable behind a running
 * hub, then pauses and resumes it so the buttons are rebuilt from storage.
 */
package net.selvalix.farm

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView

import java.time.Duration

import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.main.StatefulImageView
import net.selvalix.elf.menuactivity.MenuActivity
import net.selvalix.elf.puzzleactivity.PuzzleActivity
import net.selvalix.farm.barnyardactivity.BarnyardActivity
import net.selvalix.farm.bedroomactivity.Episode
import net.selvalix.farm.easteractivity.EasterActivity
import net.selvalix.farm.easterphoto.EasterPhotoActivity
import net.selvalix.farm.journeyactivity.JourneyActivity
import net.selvalix.farm.updateactivity.UpdateActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class HubActivityTest {

    /**
     * idleFor advances the fake clock by a second so delayed posts run too; a plain idle() would
     * only run what is already due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Buttons are tagged "<episode>__active"; if no view has the tag, findViewWithTag gives null
     * and the non-null return type throws.
     */
    private fun button(hub: Activity, tag: String): StatefulImageView = hub.window.decorView.findViewWithTag(tag)

    @Test
    fun aTapOnAnEpisodeButtonFadesOutWithItsTitleAndOpensItsPuzzle() {
        val hub = Robolectric.buildActivity(JourneyActivity::class.java).setup().get()
        idle()
        button(hub, "trip001__active").performClick()
        idle()

        val started = shadowOf(hub).nextStartedActivity
        assertEquals(PuzzleActivity::class.java.name, started.component!!.className)
        // The puzzle is picked by the data URI, whose scheme-specific part carries the episode id
        // in upper case: TRIP001 for the button tagged trip001__active.
        assertEquals("TRIP001", started.data!!.schemeSpecificPart)
        assertEquals("Trip 1", hub.findViewById<TextView>(R.id.episodeTitleLoadingText).text.toString())
        assertTrue(hub.isFinishing)
    }

    /** Metrics that report a portrait size still centre the landscape stage: 1280x768 fills the swapped screen. */
    @Test
    @Config(qualifiers = "w768dp-h1280dp-port-mdpi")
    fun onAPortraitReportTheStageIsCentredOnTheSwappedScreen() {
        val hub = Robolectric.buildActivity(JourneyActivity::class.java).setup().get()
        idle()
        val stage = hub.findViewById<ViewGroup>(R.id.rootFrameLayout).layoutParams as ViewGroup.MarginLayoutParams
        // The qualifier reports 768x1280 dp at mdpi, so 768x1280 px; swapped, the screen is
        // 1280x768, and centring a 1280x768 stage leaves (1280-1280)/2 = 0 and (768-768)/2 = 0 as
        // margins.
        assertEquals(listOf(1280, 768, 0, 0), listOf(stage.width, stage.height, stage.leftMargin, stage.topMargin))
    }

    @Test
    fun aHubPausedAndResumedShowsOneButtonPerEpisodeInItsStoredState() {
        val controller = Robolectric.buildActivity(JourneyActivity::class.java).setup()
        idle()
        // The stored state is changed while the hub runs; only the pause and resume below make it
        // show.
        val table = DoorsTable(controller.get())
        table.update(table.getEpisodes()[Episode.Id.TRIP002]!!.apply { state = Episode.State.COMPLETED })

        controller.pause().resume()
        idle()
        // Eighteen children: one button per journey episode, trip000 to trip017, the same list
        // RootActivityTest expects.
        assertEquals(18, controller.get().findViewById<ViewGroup>(R.id.rootFrameLayout).childCount)
        val done = button(controller.get(), "trip002__active")
        // A completed episode keeps its "__active" tag but shows the "open" drawable; assertSame
        // compares instances, so the button must show exactly the one it holds for that state.
        assertSame(done.getDrawableForState("trip002__open"), done.drawable)
        val notDone = button(controller.get(), "trip003__active")
        assertSame(notDone.getDrawableForState("trip003__active"), notDone.drawable)
    }

    @Test
    fun theMenuButtonOpensTheMenuAndBackLeavesTheHub() {
        val hub = Robolectric.buildActivity(EasterActivity::class.java).setup().get()
        idle()
        hub.findViewById<TextView>(R.id.menuButton).performClick()
        assertEquals(MenuActivity::class.java.name, shadowOf(hub).nextStartedActivity.component!!.className)

        // Back finishes the hub without starting another screen.
        hub.onBackPressed()
        idle()
        assertTrue(hub.isFinishing)
        assertNull(shadowOf(hub).nextStartedActivity)
    }

    @Test
    fun theUpdateAndEasterPhotoScreensShowTheirPageAndCloseToTheirHub() {
        // `to` nests to the left, so each entry is ((screen class, text its narrator view must
        // contain), hub its exit view must start), destructured below as (screenAndPage, hub).
        listOf(UpdateActivity::class.java to "FARM_FINAL__GOOGLE" to BarnyardActivity::class.java,
            EasterPhotoActivity::class.java to "EASTER006_A_SEE_THE_PICTURE" to EasterActivity::class.java)
            .forEach { (screenAndPage, hub) ->
                val screen = Robolectric.buildActivity(screenAndPage.first).setup().get()
                idle()
                assertTrue(screen.findViewById<TextView>(R.id.narratorTextView).text.contains(screenAndPage.second))
                screen.findViewById<android.view.View>(R.id.exitView).performClick()
                idle()
                assertEquals(hub.name, shadowOf(screen).nextStartedActivity.component!!.className)
            }
    }
}
