package net.selvalix.elf.puzzleactivity

import android.os.Looper
import android.os.SystemClock
import android.util.Xml
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import java.io.StringReader
import java.time.Duration
import net.selvalix.elf.db.AkalDatabase
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.i8n.Language
import net.selvalix.elf.narrator.LineType
import net.selvalix.elf.narrator.NarratorBoss.StoryFile
import net.selvalix.elf.narrator.NarratorBoss.StoryPage
import net.selvalix.elf.narrator.Page
import net.selvalix.elf.narrator.StoryXmlParser
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.elf.svg.SvgSceneParser
import net.selvalix.farm.R
import net.selvalix.farm.bedroomactivity.Episode
import net.selvalix.farm.bedroomactivity.Episode.Id.*
import net.selvalix.farm.journeyactivity.JourneyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.xmlpull.v1.XmlPullParserException

/**
 * Plays each journey episode as the hub opens it, with the touches a player makes, to its stored end.
 * SVG coordinates equal view margins on the 1280x768 stage.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h768dp-land-mdpi")
class JourneyEpisodesTest {
    private lateinit var controller: ActivityController<PuzzleActivity>
    private val activity get() = controller.get()
    private val root get() = activity.findViewById<FrameLayout>(R.id.rootFrameLayout)
    /**
     * A new snapshot of root's children on each read; views added or removed later are not in an
     * earlier list.
     */
    private val children get() = (0 until root.childCount).map(root::getChildAt)

    @Before
    fun setUp() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1, 0) }
        // Frames (layout, view animations) then follow the looper's clock, so endless pulses cannot stall an idle.
        ShadowChoreographer.setPaused(true)
        // Clears the static singleton so that each test opens a fresh database.
        AkalDatabase::class.java.getDeclaredField("singletonDatabase").apply { isAccessible = true }.set(null, null)
    }

    private fun open(id: Episode.Id) {
        controller = Robolectric.buildActivity(PuzzleActivity::class.java, id.toLaunchIntent(RuntimeEnvironment.getApplication())).setup()
        idle(1000)
    }

    /** Advances the clock in frame-sized steps: a paused choreographer draws one frame per idle. */
    private fun idle(ms: Long = 50) {
        // idle(50) runs as 16 + 16 + 16 + 2 ms. idle(0) runs nothing, because the range is empty.
        for (t in 0 until ms step 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(16, ms - t)))
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // The condition is checked before each idle: up to 150 checks 100 ms apart, about 15 s of
        // looper time, before the test fails.
        repeat(150) { if (condition()) return; idle(100) }
        fail("never happened: $what")
    }

    private fun named(tag: String) = children.last { it.tag == tag }
    /**
     * Returns null rather than throwing, so waitFor can poll until the piece appears.
     */
    private fun piece(name: String) = children.firstOrNull { (it.tag as? PuzzlePiece)?.name == name }

    private fun touch(v: View, action: Int, x: Number = 0, y: Number = 0) {
        val t = SystemClock.uptimeMillis()
        // The event is recycled only after dispatch has returned.
        MotionEvent.obtain(t, t, action, x.toFloat(), y.toFloat(), 0).also { v.dispatchTouchEvent(it) }.recycle()
    }

    /** Closes the story page [page] once the narrator shows it. */
    private fun close(page: String) {
        val narrator = activity.findViewById<View>(R.id.narratorContainer)
        // Matching "[page/" keeps "TRIP017" from matching the page "TRIP017_B".
        waitFor(page) { narrator.isShown && "[$page/" in activity.currentStoryPage }
        activity.findViewById<View>(R.id.exitView).performClick()
    }

    /** Drags the piece, once it is shown, so that its top-left lands [dy] below its target as drawn from [origin]. */
    private fun drag(name: String, dy: Int = 0, origin: IntArray = IntArray(2).also(root::getLocationOnScreen)) {
        waitFor(name) { piece(name)?.isShown == true }
        val v = piece(name)!!
        val to = (v.tag as PuzzlePiece).to!!.position
        // Finger at the piece's centre with its top-left on target + dy. A target (400, 300), a
        // 60x40 piece and dy = 0 give (430, 320) from origin.
        val x = origin[0] + to.x + v.width / 2
        val y = origin[1] + to.y + dy + v.height / 2
        touch(v, MotionEvent.ACTION_DOWN, x, y)
        touch(v, MotionEvent.ACTION_MOVE, x, y)
        idle()
        touch(v, MotionEvent.ACTION_UP, x, y)
        idle()
    }

    /** Rubs over the scratchable in rows 10 px apart, lifting the finger after each row. */
    private fun scratch(xs: IntRange, ys: IntProgression) {
        for (y in ys) {
            touch(root, MotionEvent.ACTION_DOWN, xs.first, y)
            // One row is a down at the left end, a move to the right end and a lift. 190..330 step
            // 10 makes 15 rows.
            touch(root, MotionEvent.ACTION_MOVE, xs.last, y)
            touch(root, MotionEvent.ACTION_UP, xs.last, y)
        }
        idle()
    }

    private fun isCompleted(id: Episode.Id) = DoorsTable(activity).getEpisodes()[id]!!.stateIs(Episode.State.COMPLETED)

    /** The episode is stored as done, the success frame comes in, and continue leads back to the hub. */
    private fun done(id: Episode.Id) {
        waitFor("$id completed") { isCompleted(id) }
        // Gives the success frame time to start its animation.
        idle(3000)
        assertNotNull(activity.findViewById<View>(R.id.successContainer).animation)
        activity.findViewById<View>(R.id.continueButton).performClick()
        idle(1000)
        // Drains every started activity, since the hub need not be the first one started.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component!!.className }.toList()
        assertTrue("$started", JourneyActivity::class.java.name in started)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun trip000() {
        open(TRIP000)
        close("TRIP000_A_INTRO_APPLE_TREE")
        (1..6).forEach { touch(named("apple_on_tree$it"), MotionEvent.ACTION_DOWN) }
        // The apples fall by the wall clock.
        repeat(100) { if (!(1..6).all { piece("apple$it")!!.isShown }) { Thread.sleep(50); idle(66) } }
        close("TRIP000_B_ALL_APPLES_DROPPED")
        (1..6).forEach { drag("apple$it") }
        // The apples hand over to the next part through ReloadActivity, not to the hub.
        waitFor("reload") { shadowOf(activity).peekNextStartedActivity() != null }
        val reloadIntent = shadowOf(activity).nextStartedActivity
        assertEquals(ReloadActivity::class.java.name, reloadIntent.component!!.className)
        val next = shadowOf(Robolectric.buildActivity(ReloadActivity::class.java, reloadIntent).setup().get()).nextStartedActivity
        assertEquals(PuzzleActivity::class.java.name, next.component!!.className)
        // The reloaded puzzle is opened with TRIP000B as its data's scheme-specific part.
        assertEquals(TRIP000B.name, next.data!!.schemeSpecificPart)
        // TRIP000 itself is not stored as completed.
        assertFalse(isCompleted(TRIP000))
    }

    /**
     * On a 20:9 screen the stage is shifted; an apple dropped where its horse is drawn still counts. A pause before
     * the finish starts the feeding over, and three fed horses finish it again.
     */
    @Test
    @Config(qualifiers = "w2400dp-h1080dp-land-mdpi")
    fun trip000b() {
        open(TRIP000B)
        // Taken from a scene view, because on 20:9 the stage does not start at root's origin.
        val drawnSceneOrigin = IntArray(2).also(named("trip000_appletree_horse")::getLocationOnScreen)
        repeat(2) {
            close("TRIP000_C_FEED_APPLES_TO_HORSE")
            (1..3).forEach { drag("horseapple$it", origin = drawnSceneOrigin) }
            // Only the first pass pauses, which starts the feeding over; the second pass finishes
            // it.
            if (it == 0) controller.pause().resume()
        }
        done(TRIP000B)
    }

    @Test
    fun trip001() {
        open(TRIP001)
        close("TRIP001")
        drag("paper")
        close("TRIP001_B")
        listOf("letter_folded", "stamp", "envelope_stamped").forEach { drag(it) }
        close("TRIP001_C")
        done(TRIP001)
    }

    /** A pause in the middle starts the episode over, with one scene, its first page and a fresh scratch. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun trip002PlayedAgainAfterAPause() {
        open(TRIP002)
        val sceneViews = root.childCount
        close("TRIP002")
        drag("pidgeon")
        scratch(520..760, 190..330 step 10)
        controller.pause().resume()
        idle(1000)
        // After the restart, the child count matches the fresh scene, so no second scene is added
        // on top.
        assertEquals(sceneViews, root.childCount)
        close("TRIP002")
        drag("pidgeon")
        close("TRIP002_B")
        scratch(520..760, 190..330 step 10)
        close("TRIP002_C")
        done(TRIP002)
    }

    @Test
    fun trip003() {
        open(TRIP003)
        close("TRIP003")
        (1..7).forEach { drag("leaf_000$it") }
        close("TRIP003_B")
        done(TRIP003)
    }

    @Test
    fun trip004() {
        open(TRIP004)
        (1..4).forEach { named("door_0${it}_close").performClick() }
        drag("key")
        done(TRIP004)
    }

    @Test
    fun trip005() {
        open(TRIP005)
        listOf("present", "clothes", "drill", "fishing", "phone").forEach { drag(it) }
        done(TRIP005)
    }

    @Test
    fun trip006() {
        open(TRIP006)
        (1..4).forEach { drag("sleigh_part$it") }
        done(TRIP006)
    }

    @Test
    fun trip007() {
        open(TRIP007)
        touch(named("beaver_sleeping"), MotionEvent.ACTION_DOWN)
        touch(named("beaver_hello"), MotionEvent.ACTION_DOWN)
        (1..3).forEach { drag("part0$it") }
        done(TRIP007)
    }

    @Test
    fun trip008() {
        open(TRIP008)
        close("TRIP008")
        drag("drill")
        close("TRIP008_B")
        (1..3).forEach { drag("worm$it"); drag("fish$it") }
        done(TRIP008)
    }

    @Test
    fun trip009() {
        open(TRIP009)
        (1..3).forEach { drag("wood$it") }
        done(TRIP009)
    }

    /** The placed horse gives way to its placement image. */
    @Test
    fun trip010() {
        open(TRIP010)
        val horse = piece("horse")!!
        listOf("skid", "wheels_back", "wheels_front", "rein", "horse").forEach { drag(it) }
        // The dragged horse view is removed from the layout; its placement image takes its place.
        assertNull(horse.parent)
        assertTrue(named("horse").isShown)
        done(TRIP010)
    }

    @Test
    fun trip011() {
        open(TRIP011)
        listOf("wheel0001", "wheel0002", "wheel").forEach { drag(it) }
        close("TRIP011_B")
        (1..4).forEach { drag("melon0$it") }
        done(TRIP011)
    }

    @Test
    fun trip012() {
        open(TRIP012)
        drag("phone")
        listOf("moon", "star", "heart", "hat", "tree", "dice", "hat", "tree", "dice", "heart")
            .forEach { named("${it}_normal").performClick(); idle(400) }
        close("TRIP012_B")
        done(TRIP012)
    }

    /** The plugin's 93% stands in for the default 45%: three quarters scratched away is not yet enough. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun trip013() {
        open(TRIP013)
        close("TRIP013")
        // Seven rows (350..410) are scratched first, then six more (420..470).
        scratch(510..690, 350..410 step 10)
        assertFalse(isCompleted(TRIP013))
        scratch(510..690, 420..470 step 10)
        done(TRIP013)
    }

    @Test
    fun trip014() {
        open(TRIP014)
        close("TRIP014")
        close("TRIP014_B")
        (1..4).forEach { drag("goose0$it") }
        done(TRIP014)
    }

    /** A drop counts within 100 px times the plugin's factor (2 here) of the target. */
    @Test
    fun trip015() {
        open(TRIP015)
        // 201 px lies just beyond 100 × 2 = 200, so the drop does not count; the 199 px drop below
        // does.
        drag("flower1", dy = 201)
        assertFalse((piece("flower1")!!.tag as PuzzlePiece).isSuccessFullyPlaced)
        drag("flower1", dy = 199)
        assertTrue(named("ulfred_flower01").isShown)
        (2..3).forEach { drag("flower$it") }
        done(TRIP015)
    }

    @Test
    fun trip016() {
        open(TRIP016)
        listOf("dress", "hand_left", "hand_right", "shoe_left", "shoe_right", "cap",
            "farm_shoe_left", "farm_shoe_right", "farm_dress", "farm_hand_left", "farm_hand_right", "farm_hat")
            .forEach { drag(it) }
        done(TRIP016)
    }

    /**
     * TRIP017_E shows twice (after the present and after the last piece); closing both runs the sleigh step once,
     * so TRIP017_F does not come back, and ends the trip.
     */
    @Test
    fun trip017() {
        open(TRIP017)
        listOf("TRIP017", "TRIP017_B", "TRIP017_C", "TRIP017_D").forEach(::close)
        listOf("flowers", "goose_bag", "present").forEach { drag(it) }
        // TRIP017_E is closed twice before TRIP017_F.
        listOf("TRIP017_E", "TRIP017_E", "TRIP017_F").forEach(::close)
        idle(3000)
        assertFalse("TRIP017_F came again", activity.findViewById<View>(R.id.narratorContainer).isShown)
        done(TRIP017)
    }

    /** Story pages split into paragraphs on ===, into parts on ---, and $ makes a small line; every
     * language's journey file holds every page the journey episodes show. */
    @Test
    fun narratorPagesAndParagraphs() {
        val page = Page("x").apply { parsePage("\n  One \n\$small\n---\nTwo\n====\nThree\n") }
        // Spaces around a line and blank lines go, $ is dropped from a small line, --- gives a " "
        // line, and ==== starts a new paragraph.
        assertEquals(listOf(listOf("One", "small", " ", "Two"), listOf("Three")), page.paragraphs.map { p -> p.lines.map { it.string } })
        assertEquals(LineType.SMALL_LINE, page.paragraphs[0].lines[1].lineType)
        // Languages without an la2 code have no story file and are skipped.
        for (la2 in Language.values().mapNotNull { it.la2 }) {
            val parser = StoryXmlParser(RuntimeEnvironment.getApplication(), StoryFile.JOURNEY.getStoryPageFileName(la2))
            StoryPage.values().filter { it.name.startsWith("TRIP") }.forEach {
                assertTrue("$la2 $it", parser.getStoryPage(it)!!.paragraphs.first().lines.isNotEmpty())
            }
        }
    }

    /** A scene or story file that does not parse fails, instead of giving a part of it. */
    @Test
    fun aSceneOrStoryThatDoesNotParseFails() {
        // The end tag does not match the start tag, so the XML does not parse.
        val scene = Xml.newPullParser().apply { setInput(StringReader("<svg></g>")) }
        assertThrows(XmlPullParserException::class.java) { SvgSceneParser(scene, listOf(StoryPage.TRIP017), 1f) }
        assertThrows(XmlPullParserException::class.java) {
            // An image file given as a story file must throw, not yield an empty story.
            StoryXmlParser(RuntimeEnvironment.getApplication(), "barnyard/episode_buttons/farm001__open__a.png")
        }
    }
}
