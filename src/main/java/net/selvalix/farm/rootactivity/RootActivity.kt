package net.selvalix.farm.rootactivity

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

/**
 * The farm game's root screen.
 */
class RootActivity : AppCompatActivity() {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, RootActivity::class.java))
        }
    }
}
