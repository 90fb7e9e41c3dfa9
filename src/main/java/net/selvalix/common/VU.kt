/*
 * Helpers that show or remove a view, dim the system UI for an activity, and make listed child
 * views invisible and unresponsive to input.
 */
package net.selvalix.common

import android.os.Build
import android.view.View

import androidx.appcompat.app.AppCompatActivity

object VU {

    @Deprecated("turn into extension function")
    @JvmStatic
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    @Deprecated("turn into extension function")
    @JvmStatic
    fun gone(view: View) {
        view.visibility = View.GONE
    }

    fun hideSoftwareButtons(activity: AppCompatActivity) {

        if (Build.VERSION.SDK_INT >= 11) {
            val rootView = activity.findViewById<View>(android.R.id.content)
            // The flag is assigned rather than combined, so any other system UI flags on the
            // content view are cleared.
            rootView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
        }

    }

    fun invisibleSomeChildrenOf(rootView: View?, vararg viewIds: Int) {

        if (rootView == null) throw RuntimeException("rootView was null")

        // Every id must resolve under rootView, or a RuntimeException is thrown with earlier ids
        // already changed. Clearing the click and touch listeners keeps the hidden view from
        // reacting to input.
        for (viewId in viewIds) {
            val view = rootView.findViewById<View>(viewId) ?: throw RuntimeException("View was null: id = $viewId")
            view.visibility = View.INVISIBLE
            view.setOnClickListener(null)
            view.setOnTouchListener(null)
        }
    }

}
