/*
 * Launches PuzzleActivity with each barnyard episode's launch intent, replays the taps, touches
 * and drags a player would make, and checks that DoorsTable stores the episode as COMPLETED. Each
 * test starts with launch, which sets the controller that the activity and root getters read, so
 * every other helper works only after it. The main looper's clock moves only through idle, and the
 * choreographer is paused, so timed scene steps and animations follow that clock. Where a step
 * counts real time, the tests also call Thread.sleep. The last group of tests checks the razor of
 * FARM010 and the brush of FARM012 on their own.
 */
package net.selvalix.elf.puzzleactivity

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import java.time.Duration

import net.selvalix.elf.db.AkalDatabase
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.farm.R
import net.selvalix.farm.bedroomactivity.Episode
import net.selvalix.farm.bedroomactivity.Episode.Id
import net.selvalix.farm.updateactivity.UpdateActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer

/** Plays the barnyard episodes FARM001..FARM017 through PuzzleActivity, as a user would from the hub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h768dp-land-mdpi")
class BarnyardEpisodesTest {

    /**
     * Set only by launch; activity and root are getters that read it on every use, so they always
     * see the current activity and throw before the first launch.
     */
    private lateinit var controller: ActivityController<PuzzleActivity>
    private val activity get() = controller.get()
    private val root get() = activity.findViewById<FrameLayout>(R.id.rootFrameLayout)

    @Before
    fun setUp() {
        // Every media player gets MediaInfo(1, 0), a duration of 1 ms and no preparation delay, so
        // sounds prepare and finish almost at once on the looper clock.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1, 0) }
        ShadowChoreographer.setPaused(true) // frames only as the clock is idled: endless pulses can't spin idle()
        // Clears the static singletonDatabase field by reflection, so each test opens a new
        // database and completions stored by an earlier test can't make assertCompleted pass.
        AkalDatabase::class.java.getDeclaredField("singletonDatabase").apply { isAccessible = true }.set(null, null)
    }

    // ---- the shared play helper ----

    private fun launch(id: Id) {
        // setup() takes the activity through create, start and resume, and idle(1000) then lets
        // the steps the scene posts at its start run.
        controller = Robolectric.buildActivity(PuzzleActivity::class.java, id.toLaunchIntent(RuntimeEnvironment.getApplication())).setup()
        idle(1000)
    }

    /** Idles in 20 ms steps: one idleFor moves the clock to its end first, which would delay steps posted on the way. */
    private fun idle(ms: Long) {
        var left = ms
        // The do-while always calls idleFor at least once: idle(0) runs only tasks already due,
        // and idle(50) runs slices of 20, 20 and 10 ms, with left ending at -10.
        do { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 20))); left -= 20 } while (left > 0)
    }
    /**
     * The clicks on the exit view follow each other with no idling in between.
     */
    private fun close(times: Int = 1) = repeat(times) { activity.findViewById<View>(R.id.exitView).performClick() }
    /**
     * A missing tag fails the test with the tag in its message, instead of a null view failing
     * later.
     */
    private fun view(tag: String): View = root.findViewWithTag(tag) ?: error("no view '$tag'")
    private fun tap(tag: String, times: Int = 1) = repeat(times) { view(tag).performClick() }
    /**
     * Looks only at root's direct children and takes the last one whose PuzzlePiece has that name,
     * so a later-added view of the same name wins; with no match, last throws.
     */
    private fun piece(name: String): View =
        (0 until root.childCount).map(root::getChildAt).last { (it.tag as? PuzzlePiece)?.name == name }

    /** Sends one touch event with screen (raw) coordinates; the event's own x/y are the same. */
    private fun touch(v: View, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    /**
     * Sends only ACTION_DOWN at the view's own centre, with no matching lift.
     */
    private fun down(tag: String) = view(tag).let { touch(it, MotionEvent.ACTION_DOWN, it.width / 2f, it.height / 2f) }

    /** Drags a piece so that its top-left corner lands on the scene point (x, y). */
    private fun drag(name: String, x: Int, y: Int) {
        val v = piece(name)
        val loc = IntArray(2).also(root::getLocationOnScreen)
        // Example: root at screen (0, 24), a 100x60 piece and the point (960, 460) give rx = 0 +
        // 960 + 50 = 1010 and ry = 24 + 460 + 30 = 514.
        val rx = (loc[0] + x + v.width / 2).toFloat()
        val ry = (loc[1] + y + v.height / 2).toFloat()
        touch(v, MotionEvent.ACTION_DOWN, rx, ry)
        touch(v, MotionEvent.ACTION_MOVE, rx, ry)
        // idle(0) runs the tasks the move made due before the finger is lifted.
        idle(0)
        touch(v, MotionEvent.ACTION_UP, rx, ry)
    }

    /**
     * The !! throws if the table has no row for the episode.
     */
    private fun assertCompleted(id: Id) =
        assertTrue("$id completed", DoorsTable(activity).getEpisodes()[id]!!.stateIs(Episode.State.COMPLETED))

    // ---- one test per episode ----

    @Test
    fun farm001MilkTheCow() {
        launch(Id.FARM001)
        close(2)
        down("anim_rooster"); idle(7000); close(); idle(9500); close(); idle(3000)
        tap("euter")
        activity.onBackPressed() // back on the udder screen returns to the stable
        assertFalse(activity.isFinishing)
        assertTrue(view("cow_start").isShown)
        tap("euter")
        // pull % 4 + 1 cycles the teats zitze01 to zitze04. After every fourth pull (pull 3, 7, …)
        // the thread sleeps 410 ms of real time, which idling the looper does not move, so 30
        // pulls make seven full rounds and two more.
        for (pull in 0 until 30) {
            down("zitze0${pull % 4 + 1}")
            if (pull % 4 == 3) { Thread.sleep(410); idle(10) }
        }
        idle(1000); close()
        drag("milkpot", 960, 460); idle(700)
        assertCompleted(Id.FARM001)
    }

    @Test
    fun farm002SwitchOnTheLightAndBringTheEggs() {
        launch(Id.FARM002)
        tap("lightswitch")
        // The eggs egg01 to egg06 are dropped in a row at x = 420, 490, …, 770, all at y = 650.
        for (k in 0 until 6) drag("egg0${k + 1}", 420 + 70 * k, 650)
        assertCompleted(Id.FARM002)
    }

    @Test
    fun farm003BakeBread() {
        launch(Id.FARM003)
        drag("hefe", 540, 370); drag("salt", 560, 370); drag("water", 580, 370)
        tap("dough_state1", 4)
        for (k in 0 until 4) drag("bread0${k + 1}", 800 + 50 * k, 620)
        idle(6100)
        assertCompleted(Id.FARM003)
    }

    @Test
    fun farm004LayThePicnic() {
        launch(Id.FARM004)
        drag("pillow", 340, 470)
        for (k in 0 until 4) drag("plate0${k + 1}", 390 + 140 * k, 450)
        for (k in 0 until 4) drag("bread0${k + 1}", 390 + 140 * k, 450)
        assertCompleted(Id.FARM004)
    }

    @Test
    fun farm005PullTheWeeds() {
        launch(Id.FARM005)
        close()
        for (k in 0 until 7) drag("weed0${k + 1}", 1050 + 10 * k, 500)
        idle(5000); close(); idle(2000); close()
        assertCompleted(Id.FARM005)
    }

    @Test
    fun farm006BuildTheScarecrow() {
        launch(Id.FARM006)
        close()
        // After one close the sticks exist but are INVISIBLE. Only the second close shows the
        // highlight, and dropping the sticks makes it GONE.
        assertEquals("no sticks before page B is closed", View.INVISIBLE, piece("sticks").visibility)
        close()
        assertEquals(View.VISIBLE, view("highlight").visibility)
        drag("sticks", 670, 230)
        assertEquals(View.GONE, view("highlight").visibility); drag("shirt", 640, 330); drag("trousers", 650, 420)
        drag("hand_left", 600, 340); drag("hand_right", 760, 340); drag("head", 665, 250)
        idle(2100)
        assertCompleted(Id.FARM006)
    }

    @Test
    fun farm007MowAndLoadTheHay() {
        launch(Id.FARM007)
        for (n in 1..13) down("gras_uncut%02d".format(n))
        idle(3000); close()
        // Lays the hay in a grid of 5 columns and 3 rows. For example, n = 7 gives column (6 % 5)
        // = 1 and row 6 / 5 = 1, so the bundle drops at (1045, 375).
        for (n in 1..15) drag("gras%02d".format(n), 1000 + 45 * ((n - 1) % 5), 350 + 25 * ((n - 1) / 5))
        idle(600)
        assertCompleted(Id.FARM007)
    }

    /** The finger moving on over the last cut bush calls the cart and its page once. */
    @Test
    fun farm007MovesOverACutBushCutNothingMore() {
        launch(Id.FARM007)
        for (n in 1..13) down("gras_uncut%02d".format(n))
        // One extra ACTION_MOVE lands on the already cut last bush. After its page is closed and
        // time passes, the narrator must stay hidden.
        idle(1000); view("gras_uncut13").let { touch(it, MotionEvent.ACTION_MOVE, it.width / 2f, it.height / 2f) }
        idle(2000); close(); idle(1500)
        assertFalse("the cart's page came again", activity.findViewById<View>(R.id.narratorContainer).isShown)
    }

    @Test
    fun farm008FeedTheCows() {
        launch(Id.FARM008)
        drag("gras01", 560, 380)
        controller.pause().resume(); idle(1000) // the scene starts again, with four hungry cows
        // The four bundles go to x = 560, 740, 920 and 1100.
        for (k in 0 until 4) drag("gras0${k + 1}", 560 + 180 * k, 380)
        idle(2000); close()
        assertCompleted(Id.FARM008)
    }

    @Test
    fun farm009CleanTheRabbitHutch() {
        launch(Id.FARM009)
        down("cage_door"); idle(5500)
        drag("rabbit", 180, 600); drag("dirt01", 930, 480); drag("dirt02", 990, 480); idle(2000)
        drag("rabbit_back", 460, 400); drag("carrot", 490, 420); idle(3100)
        assertCompleted(Id.FARM009)
    }

    @Test
    fun farm010ShearTwoSheep() {
        launch(Id.FARM010)
        close(); idle(3000); close(); idle(3400)
        shearWithTheRazor(); idle(16000)
        // After the first sheep is shorn and 16 s have passed, all 25 wool parts, wool01 to
        // wool25, must be visible again before the second shearing.
        assertEquals(25, (1..25).count { view("wool%02d".format(it)).visibility == View.VISIBLE })
        shearWithTheRazor(); idle(13100); close(2); idle(200)
        assertCompleted(Id.FARM010)
    }

    /** Holds the razor with its top-left corner on each wool part's centre in turn, [hold] ms each. */
    private fun shearWithTheRazor(parts: IntRange = 0 until 25, hold: Long = 1400) {
        // Both the ACTION_DOWN and the ACTION_UP carry (0, 0), and only the moves carry the
        // positions.
        val razor = view("anim_razor")
        val loc = IntArray(2).also(root::getLocationOnScreen)
        touch(razor, MotionEvent.ACTION_DOWN, 0f, 0f)
        for (k in parts) {
            // Part k lies in column k % 5 and row k / 5. For k = 7 (column 2, row 1) the move goes
            // to root-relative (560 + 60 + 60, 322 + 24 + 30) = (680, 376).
            touch(razor, MotionEvent.ACTION_MOVE, loc[0] + 560f + 30 * (k % 5) + 60, loc[1] + 322f + 24 * (k / 5) + 30)
            idle(hold)
        }
        touch(razor, MotionEvent.ACTION_UP, 0f, 0f)
    }

    @Test
    fun farm011RepairTheFence() {
        launch(Id.FARM011)
        close(); idle(3000); close(); idle(1600)
        drag("bridge_bottom", 400, 395); drag("nail1", 420, 400); drag("nail2", 660, 400)
        tap("nail1_step01", 3); tap("nail2_step01", 3); idle(1000)
        drag("bridge_top", 400, 295); drag("nail3", 420, 300); drag("nail4", 660, 300)
        tap("nail3_step01", 3); tap("nail4_step01", 3)
        assertCompleted(Id.FARM011)
    }

    @Test
    fun farm012GroomTheHorse() {
        launch(Id.FARM012)
        close(); idle(3000); close(); idle(2000)
        brush(40) { visibleFur() == 0 }
        idle(4100)
        assertCompleted(Id.FARM012)
    }

    /** Rubs the brush to and fro over the fur until [done] or [moves] moves. */
    private fun brush(moves: Int, pause: Long = 0, done: () -> Boolean) {
        val brush = view("brush")
        val loc = IntArray(2).also(root::getLocationOnScreen)
        touch(brush, MotionEvent.ACTION_DOWN, 0f, 0f)
        var n = 0
        // done() is not asked before 7 moves have been made, so the brush always rubs at least
        // min(moves, 7) times and stops at the first later check that passes, or at [moves].
        while (n < moves && !(n >= 7 && done())) {
            // x alternates between 428 and 452 past root's left edge at a fixed y of 328, giving
            // strokes 24 px long.
            touch(brush, MotionEvent.ACTION_MOVE, loc[0] + 428f + 24 * (n % 2), loc[1] + 328f)
            if (pause > 0) Thread.sleep(pause)
            n++
        }
        touch(brush, MotionEvent.ACTION_UP, 0f, 0f)
    }

    @Test
    fun farm013FindTheMolesGlasses() {
        launch(Id.FARM013)
        close(2); idle(3000); close()
        tap("arrow_left"); idle(3300); tap("arrow_middle"); idle(3300); tap("arrow_right"); idle(7300); close()
        assertCompleted(Id.FARM013)
    }

    @Test
    fun farm014FindTheLambThroughTheTelescope() {
        launch(Id.FARM014)
        tap("door_closed"); idle(2700)
        drag("telescope", 780, 260); idle(4000)
        val overlay = view("telescope_overlay")
        touch(overlay, MotionEvent.ACTION_DOWN, 150f, 60f)
        // Thirty-one moves to the same point, then 2.6 s of real time and one more move, so the
        // time between moves is measured on the wall clock.
        repeat(31) { touch(overlay, MotionEvent.ACTION_MOVE, 52f, 52f) }
        Thread.sleep(2600)
        touch(overlay, MotionEvent.ACTION_MOVE, 52f, 52f)
        idle(1600); close()
        assertCompleted(Id.FARM014)
    }

    @Test
    fun farm015BuildABridgeAfterTheLightning() {
        launch(Id.FARM015)
        close(2); idle(2100)
        val strike = (view("anim_lightning") as ImageView).drawable as AnimationDrawable
        // Checks that frame 0 of the lightning's AnimationDrawable still has a bitmap that has not
        // been recycled.
        assertFalse("the second strike plays live frames", (strike.getFrame(0) as BitmapDrawable).bitmap.isRecycled)
        idle(400); close(); idle(1300)
        down("part01_static"); down("part02_static")
        drag("part01", 420, 300); drag("part02", 560, 300)
        idle(2400); close(); idle(4700); close(); idle(1900)
        assertCompleted(Id.FARM015)
    }

    @Test
    fun farm016TheMoleDigsWithBuckets() {
        launch(Id.FARM016)
        close(); idle(3000); close(2); idle(3000); close(2); idle(500)
        // All six buckets drop on the same spot. The wait is 3.5 s after each of the first five
        // and 4 s after the last.
        for (n in 1..6) { drag("bucket$n", 760, 650); idle(if (n < 6) 3500 else 4000) }
        assertCompleted(Id.FARM016)
    }

    @Test
    fun farm017BackAtTheFarmLeadsToTheUpdateScreen() {
        launch(Id.FARM017)
        close(); idle(9000); close()
        drag("mole", 610, 510); close(); idle(2400)
        drag("sheepbaby", 330, 480); idle(5000)
        drag("gras", 100, 100); idle(7000); close(); idle(5000); close(); idle(5000); close()
        assertCompleted(Id.FARM017)
        idle(2100)
        activity.findViewById<View>(R.id.continueButton).performClick(); idle(1000)
        // nextStartedActivity removes the intent it returns, so this reads the activity that the
        // continue click started.
        assertEquals(UpdateActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    // ---- plugin rules ----

    private fun visibleFur() = (0 until root.childCount).map(root::getChildAt)
        .count { (it.tag as? String)?.startsWith("fur_") == true && it.visibility == View.VISIBLE }

    @Test
    fun farm010TheRazorCutsUnderItsCornerOnlyWhileHeld() {
        launch(Id.FARM010)
        close(); idle(3000); close(); idle(3400)
        shearWithTheRazor(0..0)
        assertEquals("under the corner", View.GONE, view("wool01").visibility)
        assertEquals("a quarter razor width away", View.VISIBLE, view("wool02").visibility)
        assertEquals("closer, but only part cut", View.VISIBLE, view("wool06").visibility)
        val razor = view("anim_razor")
        val loc = IntArray(2).also(root::getLocationOnScreen)
        // 620 is 560 + 30 × 2, the column of wool03 (k = 2). The move comes after
        // shearWithTheRazor has sent ACTION_UP, so no finger holds the razor.
        touch(razor, MotionEvent.ACTION_MOVE, loc[0] + 620f + 60, loc[1] + 322f + 30); idle(1000)
        assertEquals("razor let go", View.VISIBLE, view("wool03").visibility)
    }

    /** Energy 1 at a second's cut per 1.2 s: three razor ticks (0.7 s) leave a wool part standing. */
    @Test
    fun farm010AWoolPartTakesMoreThanThreeTicks() {
        launch(Id.FARM010)
        close(); idle(3000); close(); idle(3400)
        // 700 ms is the three razor ticks named above.
        shearWithTheRazor(0..0, hold = 700)
        assertEquals(View.VISIBLE, view("wool01").visibility)
    }

    /** A gesture the system cancels lets go of the razor as a lift does. */
    @Test
    fun farm010ACancelledTouchLetsGoOfTheRazor() {
        launch(Id.FARM010)
        close(); idle(3000); close(); idle(3400)
        val razor = view("anim_razor")
        val loc = IntArray(2).also(root::getLocationOnScreen)
        touch(razor, MotionEvent.ACTION_DOWN, 0f, 0f)
        touch(razor, MotionEvent.ACTION_MOVE, loc[0] + 560f + 60, loc[1] + 322f + 30)
        // After the cancel, 2 s of idling must leave wool01, under the point of the last move,
        // still visible.
        touch(razor, MotionEvent.ACTION_CANCEL, 0f, 0f); idle(2000)
        assertEquals(View.VISIBLE, view("wool01").visibility)
    }

    @Test
    fun farm012TheBrushGroomsOnlyWhenRubbedFast() {
        launch(Id.FARM012)
        close(); idle(3000); close(); idle(2000)
        val fur = visibleFur()
        // Ten moves with a 15 ms real-time sleep between them, and a check that never stops early;
        // the count of visible fur must not change.
        brush(10, pause = 15) { false }
        assertEquals("slow strokes", fur, visibleFur())
        brush(40) { visibleFur() == 0 }
        assertEquals("fast strokes", 0, visibleFur())
    }
}
