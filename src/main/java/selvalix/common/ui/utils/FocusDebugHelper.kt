/*
 * Debug aid that logs each focus change in a view tree. The listener attached by
 * addFocusChangeListener writes an "old ==> new" line of class names and view ids, then the new
 * view's parent class, through logFocusMessage. maybeAddOn attaches nothing.
 */
package selvalix.common.ui.utils

import android.view.View
import android.view.ViewParent
import android.view.ViewTreeObserver

class FocusDebugHelper {
    companion object {
        fun addFocusChangeListener(rootView: View) {
            rootView.viewTreeObserver.addOnGlobalFocusChangeListener(object : ViewTreeObserver.OnGlobalFocusChangeListener {
                override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
                    // Strips the android.support.v17. prefix so support-library class names print
                    // shorter.
                    val cleanClass:(String)->String =
                        {input -> input.replace("android.support.v17.","") }

                    var loggedString : String = "[null]"
                    // A null side prints as "[null]", so clearing focus from a view without an id
                    // logs "android.widget.EditText/-1 ==> [null]".
                    loggedString =  if (oldFocus != null) cleanClass(oldFocus.javaClass.name) + "/"+oldFocus.id else "[null]"
                    loggedString += " ==> "
                    loggedString += if (newFocus != null) cleanClass(newFocus.javaClass.name) + "/"+newFocus.id else "[null]"

                    logFocusMessage(loggedString)

                    var viewParent : ViewParent? = newFocus?.parent
                    if (viewParent!= null)
                        logFocusMessage("parent='${cleanClass(viewParent.javaClass.name)}'.")
                }
            })
        }
        // Intentionally does nothing; the focus listener is not attached here.
        fun maybeAddOn(contentView: View?) {
        }
    }
}
