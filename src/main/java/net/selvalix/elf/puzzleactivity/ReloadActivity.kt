/*
 * Trampoline activity: on creation it opens PuzzleActivity for episode TRIP000B and finishes
 * itself, so it leaves no screen of its own.
 */
package net.selvalix.elf.puzzleactivity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.farm.bedroomactivity.Episode

class ReloadActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enum name is what DayActivity.onCreate reads back with valueOf.
        DayActivity.launch(this, PuzzleActivity::class.java, Episode.Id.TRIP000B.name)
        finish()
    }

    companion object {
        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, ReloadActivity::class.java))
        }
    }
}
