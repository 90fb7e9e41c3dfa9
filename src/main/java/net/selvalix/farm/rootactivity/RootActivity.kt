/*
 * Root menu of the farm game: on creation it inflates the root layout, runs first-start set-up,
 * schedules notification alerts and refreshes the supporter state, then wires four buttons to the
 * hubs. launch opens it from any Context.
 */
package net.selvalix.farm.rootactivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.main.FirstStartEverHelper
import net.selvalix.elf.main.Settings
import net.selvalix.elf.notifications.NotificationBoss
import net.selvalix.farm.R
import net.selvalix.farm.barnyardactivity.BarnyardActivity
import net.selvalix.farm.bedroomactivity.BedroomActivity
import net.selvalix.farm.easteractivity.EasterActivity
import net.selvalix.farm.journeyactivity.JourneyActivity

/**
 * The farm game's root screen: runs the game's start-up and leads to the four hubs, which return
 * here.
 */
class RootActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.root_screen)
        FirstStartEverHelper(Settings(this)).doStartUpStuff()
        NotificationBoss(applicationContext).scheduleAlertsForNewNotifications()
        // No listeners are passed, so the shop's answer only updates the stored supporter type.
        SupporterStateUpdater(this).update()

        // Each hub is started on top of this screen, so finishing a hub returns here.
        findViewById<View>(R.id.journeyButton).setOnClickListener { JourneyActivity.launch(this) }
        findViewById<View>(R.id.barnyardButton).setOnClickListener { BarnyardActivity.launch(this) }
        findViewById<View>(R.id.bedroomButton).setOnClickListener { BedroomActivity.launch(this) }
        findViewById<View>(R.id.easterButton).setOnClickListener { EasterActivity.launch(this) }
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, RootActivity::class.java))
        }
    }
}
