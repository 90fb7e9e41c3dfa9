/*
 * Shows a text-only root screen whose title lists a separator line and the check text of the
 * mobile, googlePlay, common and farm libraries, each on its own line. onCreate injects
 * dependencies, inflates the layout, fills both text views, tags the test view and wires the tap
 * handlers: tapping the title opens RootActivity, and tapping the test text calls doCrash.
 */
package selvalix.mobile.client.ui.rootactivity

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import dagger.android.AndroidInjection

import net.selvalix.farm.rootactivity.RootActivity

import selvalix.common.LibCommonCheck
import selvalix.farm.LibFarmCheck
import selvalix.googleplay.LibGooglePlayCheck
import selvalix.mobile.LibMobileCheck
import selvalix.mobile.client.R

class New_RootActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that injected members are set before the
        // superclass restores any state that might use them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity__root_text)

        val testTextView: TextView = findViewById(R.id.testTextView)
        testTextView.text = "abc"

        val titleTextView:TextView = findViewById(R.id.title_text)
        // with returns the lambda's last value, the builder itself, so toString gives the
        // separator, then four "label:checkText" lines joined by newlines.
        titleTextView.text = with(StringBuilder()) {
            val separator: String = "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014"
            append(separator)
            append("\n")
            append("mobile:")
            append(LibMobileCheck.checkText)
            append("\n")
            append("googlePlay:")
            append(LibGooglePlayCheck.checkText)
            append("\n")
            append("common:")
            append(LibCommonCheck.checkText)
            append("\n")
            append("farm__AA:")
            append(LibFarmCheck.checkText)
            this
        }.toString()

        // This looks up the same id as testTextView, so the tag goes on that view.
        val textView: TextView = findViewById(R.id.testTextView)
        textView.setTag("tagText")

        // The activity itself is passed as the launch context.
        findViewById<TextView>(R.id.title_text).setOnClickListener {
            RootActivity.launch(this)
        }
        findViewById<TextView>(R.id.testTextView).setOnClickListener {
            doCrash()
        }
    }

    private fun doCrash() {
    }

}
