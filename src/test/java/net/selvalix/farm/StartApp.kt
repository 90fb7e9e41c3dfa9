package net.selvalix.farm

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.robolectric.RuntimeEnvironment

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as a device would: the manifest's Application, then its launcher activity; prints the visible
 * text of the screen it shows. Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val activity = startLauncherActivity()
        println("Screen: ${activity.javaClass.name}")
        visibleTexts(activity.window.decorView).forEach { println(it) }
    }

    companion object {
        fun startLauncherActivity(): Activity {
            val context = RuntimeEnvironment.getApplication()
            // The launcher activity comes from the manifest through the package manager, and the
            // run fails here if none is declared.
            val launch: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(launch.component!!.className) as Class<Activity>
            // The launch intent is handed to the activity, as a device start would.
            return Robolectric.buildActivity(type, launch).setup().get()
        }

        fun visibleTexts(view: View): List<String> = when {
            // isShown also checks ancestors, so a hidden view and everything under it give no
            // text.
            !view.isShown -> emptyList()
            // Children are walked depth first, so texts print in layout order.
            view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
            view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
            else -> emptyList()
        }
    }
}
