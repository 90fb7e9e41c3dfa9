package selvalix.mobile.client.ui.rootactivity

import android.widget.TextView

import net.selvalix.farm.R
import net.selvalix.farm.StartApp
import net.selvalix.farm.rootactivity.RootActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class New_RootActivityTest {

    @Test
    fun startShowsTheChecksAndTheTitleOpensTheFarmRoot() {
        val activity = StartApp.startLauncherActivity()
        assertTrue(activity is New_RootActivity)

        val texts = StartApp.visibleTexts(activity.window.decorView).joinToString("\n")
        assertTrue(texts, texts.startsWith("abc\n"))
        listOf("mobile:LibMobileCheck", "googlePlay:LibGooglePlayCheck", "common:LibCommonCheck", "farm__AA:LibFarmCheck")
            .forEach { assertTrue(texts, texts.contains(it)) }

        activity.findViewById<TextView>(R.id.title_text).performClick()
        assertEquals(RootActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
