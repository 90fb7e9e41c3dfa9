/*
 * Launches PuzzleActivity for the easter and dream episodes through play, which closes the story
 * page, runs the moves and checks that the episode is stored COMPLETED. Each test then checks
 * which activity comes next, most through continueToNextScreen. The media info provider records
 * every DataSource a player is given in sounds, so the dream tests can check which sounds were
 * asked for. drag takes each piece's target from its PuzzlePiece, so no drop points are written
 * out. Unlike the barnyard helper, idle here moves the clock with a single idleFor.
 */
package net.selvalix.elf.puzzleactivity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import java.time.Duration
import net.selvalix.elf.db.AkalDatabase
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.farm.R
import net.selvalix.farm.bedroomactivity.BedroomActivity
import net.selvalix.farm.bedroomactivity.Episode
import net.selvalix.farm.easteractivity.EasterActivity
import net.selvalix.farm.easterphoto.EasterPhotoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Plays the easter and dream episodes from their launch intent to their end, as the hub starts them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h768dp-land-mdpi")
class EasterAndDreamEpisodesTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Keeps every DataSource in the order given, with duplicates. playDream clears it after a
     * pause.
     */
    private val sounds = ArrayList<DataSource>()
    private lateinit var controller: ActivityController<PuzzleActivity>
    private val activity get() = controller.get()
    private val root get() = activity.findViewById<FrameLayout>(R.id.rootFrameLayout)

    @Before
    fun recordSoundsAndUseAFreshDatabase() {
        // Records the source, then returns a MediaInfo of 1 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { sounds += it; ShadowMediaPlayer.MediaInfo(1, 0) }
        // Resets the database singleton by reflection, so earlier tests' stored states don't carry
        // over.
        AkalDatabase::class.java.getDeclaredField("singletonDatabase").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun easter002NailsTheRabbitPuppetTogether() {
        play(Episode.Id.EASTER002) {
            idle(2100)
            listOf("rabbit_head", "rabbit_hand", "rabbit_ear_left", "rabbit_ear_right", "nail1", "nail2", "nail3", "nail4")
                .forEach(::drag)
            // Three taps on each of nail1_step01 to nail4_step01, with no idling between them.
            for (n in 1..4) repeat(3) { view("nail${n}_step01").performClick() }
            idle(2500)
        }
        assertEquals(EasterActivity::class.java.name, continueToNextScreen())
    }

    @Test
    fun easter003PumpsUpTheCostumeAndPutsOnTheMask() {
        play(Episode.Id.EASTER003) {
            drag("costume")
            // The pump takes one push per 400 ms of wall-clock time and is back in view 1050 ms after a push.
            repeat(8) { touch(view("anim_pump"), MotionEvent.ACTION_DOWN); Thread.sleep(410); idle(1150) }
            drag("mask")
            idle(2500)
        }
        assertEquals(EasterActivity::class.java.name, continueToNextScreen())
    }

    @Test
    fun easter005BuildsTheCameraAndItsTriggerTakesThePictureWithBackLocked() {
        play(Episode.Id.EASTER005) {
            drag("tripod")
            drag("cam")
            // Four pushes on the handle, 800 ms of looper time apart.
            repeat(4) { touch(view("anim_handle"), MotionEvent.ACTION_DOWN); idle(800) }
            drag("cam_cap")
            idle(3000)
            view("trigger_highlight").performClick()
            // ORing with Color.BLACK sets the alpha byte to full, so only the RGB of the root's
            // foreground is compared with white, whatever its alpha.
            assertEquals(Color.WHITE, (root.foreground as ColorDrawable).color or Color.BLACK)
            // A full back press, down then up. The assertNull after a second of idling checks that
            // it started nothing.
            for (a in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) activity.dispatchKeyEvent(KeyEvent(a, KeyEvent.KEYCODE_BACK))
            idle(1000)
            assertNull(shadowOf(activity).nextStartedActivity)
            idle(4000)
        }
        idle(1000)
        // After play returns and one more second passes, the photo screen is started and the
        // puzzle activity is finishing.
        assertEquals(EasterPhotoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dream02PlaysTheBellsAndThePresentSound() = playDream(Episode.Id.DREAM02, R.raw.present)

    /** After a pause the bells play again on resume, and the finish sound still plays. */
    @Test
    fun dream05PlaysTheBellsAndTheRoosterSoundAfterAPause() = playDream(Episode.Id.DREAM05, R.raw.rooster, afterAPause = true)

    private fun playDream(id: Episode.Id, finishSound: Int, afterAPause: Boolean = false) {
        play(id) {
            if (afterAPause) {
                controller.pause()
                // Clearing between pause and resume means the later check passes only if the bells
                // are asked for again after resume. The exit click then closes the page that shows
                // again.
                sounds.clear()
                controller.resume()
                idle(1000)
                activity.findViewById<View>(R.id.exitView).performClick()
            }
            drag("piece1"); drag("piece2")
        }
        listOf(R.raw.cookies_glocken, finishSound)
            .forEach { assertTrue(DataSource.toDataSource("android.resource://${ctx.packageName}/$it") in sounds) }
        assertEquals(BedroomActivity::class.java.name, continueToNextScreen())
    }

    /** Launches the episode as its hub does, closes its story page, plays [moves] and checks it is stored COMPLETED. */
    private fun play(id: Episode.Id, moves: () -> Unit) {
        controller = Robolectric.buildActivity(PuzzleActivity::class.java, id.toLaunchIntent(ctx)).setup()
        idle(1000)
        activity.findViewById<View>(R.id.exitView).performClick()
        moves()
        // The !! throws if the table has no row for the episode.
        assertEquals(Episode.State.COMPLETED, DoorsTable(ctx).getEpisodes()[id]!!.state)
    }

    private fun continueToNextScreen(): String {
        idle(3100)
        activity.findViewById<View>(R.id.continueButton).performClick()
        idle(1000)
        // nextStartedActivity removes the intent it returns, and the !! throws if that intent has
        // no component.
        return shadowOf(activity).nextStartedActivity.component!!.className
    }

    private fun drag(name: String) {
        // Takes the first direct child with that piece name, and fails at once if the piece isn't
        // shown. The !! on to requires the piece to have a target.
        val v = (0 until root.childCount).map(root::getChildAt).first { (it.tag as? PuzzlePiece)?.name == name }
        assertTrue(name, v.isShown)
        val to = (v.tag as PuzzlePiece).to!!.position
        val loc = IntArray(2).also(root::getLocationOnScreen)
        // Example: root at screen (0, 0), a target at (300, 200) and a 100x80 piece give a touch
        // at (350, 240).
        val x = (loc[0] + to.x + v.width / 2).toFloat()
        val y = (loc[1] + to.y + v.height / 2).toFloat()
        touch(v, MotionEvent.ACTION_DOWN, x, y)
        touch(v, MotionEvent.ACTION_MOVE, x, y)
        // The 100 ms idle between the move and the lift lets the moved piece's tasks run before
        // the drop.
        idle(100)
        touch(v, MotionEvent.ACTION_UP, x, y)
    }

    private fun touch(v: View, action: Int, x: Float = 0f, y: Float = 0f) =
        SystemClock.uptimeMillis().let { v.dispatchTouchEvent(MotionEvent.obtain(it, it, action, x, y, 0)) }

    /**
     * Fails the test, naming the tag, when the found view is not shown.
     */
    private fun view(tag: String): View = root.findViewWithTag<View>(tag).also { assertTrue(tag, it.isShown) }

    /**
     * Moves the looper clock the whole span with a single idleFor call.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
