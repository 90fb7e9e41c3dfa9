/*
 * Walks from the launcher screen to the root menu and from there into each of the four hubs,
 * checking that every hub's stage holds exactly the expected episode buttons in order. The start
 * screen is launched through StartApp as a device would, its title is tapped, and the intent it
 * started builds RootActivity; each hub button's started intent is used the same way to build that
 * hub.
 */
package net.selvalix.farm.rootactivity

import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView

import java.time.Duration

import net.selvalix.farm.R
import net.selvalix.farm.StartApp
import net.selvalix.farm.barnyardactivity.BarnyardActivity
import net.selvalix.farm.bedroomactivity.BedroomActivity
import net.selvalix.farm.easteractivity.EasterActivity
import net.selvalix.farm.journeyactivity.JourneyActivity

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RootActivityTest {

    @Test
    fun theStartReachesEachHubAndEachHubListsItsEpisodes() {
        val start = StartApp.startLauncherActivity()
        start.findViewById<TextView>(R.id.title_text).performClick()
        val root = Robolectric.buildActivity(RootActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()

        // Each triple is the root button, the hub it must open, and the expected tag prefixes:
        // journey trip000 to trip017, barnyard farm001 to farm017, and only some numbers for
        // bedroom and easter.
        val hubs = listOf(
            Triple(R.id.journeyButton, JourneyActivity::class.java, (0..17).map { "trip%03d".format(it) }),
            Triple(R.id.barnyardButton, BarnyardActivity::class.java, (1..17).map { "farm%03d".format(it) }),
            Triple(R.id.bedroomButton, BedroomActivity::class.java, listOf("dream02", "dream05")),
            Triple(R.id.easterButton, EasterActivity::class.java, listOf("easter002", "easter003", "easter005")))
        for ((button, hub, episodes) in hubs) {
            root.findViewById<TextView>(button).performClick()
            val intent = shadowOf(root).nextStartedActivity
            assertEquals(hub.name, intent.component!!.className)
            val stage = Robolectric.buildActivity(hub, intent).setup().get().findViewById<FrameLayout>(R.id.rootFrameLayout)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // Tags are compared in child order, so the stage must hold these buttons, in this
            // order, and nothing else once the second of idling has let the hub add them.
            assertEquals(episodes.map { "${it}__active" }, (0 until stage.childCount).map { stage.getChildAt(it).tag })
        }
    }
}
