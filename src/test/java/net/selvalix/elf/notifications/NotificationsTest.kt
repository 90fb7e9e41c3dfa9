/*
 * Robolectric tests of the reminder notifications and the date constraint that governs them.
 * NotificationBoss schedules alarms on the shadow AlarmManager, and firing one reaches a receiver
 * that may post a reminder. The tests check that nothing is posted while the constraint is off,
 * while notifications are disallowed or once today's door is opened. setFlag changes
 * AppGlobalFlags fields by reflection, and restore sets both flags back to true after each test.
 */
package net.selvalix.elf.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.util.Calendar
import net.selvalix.elf.DateConstraintHelper
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.main.AppGlobalFlags
import net.selvalix.elf.main.Settings
import net.selvalix.elf.menuactivity.NotificationSettingBoss
import net.selvalix.farm.R
import net.selvalix.farm.bedroomactivity.Episode
import net.selvalix.farm.rootactivity.RootActivity
import net.selvalix.inapppurchases.SupporterType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are shadows of the application's services. JUnit builds a new test instance for each
     * test, so each test gets its own.
     */
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Sets one of AppGlobalFlags' privately set flags for this test's run; [restore] puts the shipped values back. */
    private fun setFlag(name: String, value: Boolean) =
        AppGlobalFlags::class.java.getDeclaredField(name).apply { isAccessible = true }.setBoolean(null, value)

    @After
    fun restore() {
        setFlag("IS_DATE_CONSTRAINT_DISABLED", true)
        setFlag("ARE_SUPPORTER_BADGES_DISABLED", true)
    }

    @Test
    fun firedAlarmPostsTheReminderThatOpensTheRootScreen() {
        setFlag("IS_DATE_CONSTRAINT_DISABLED", false)
        NotificationBoss(app).scheduleAlertsForNewNotifications()
        val alarm = alarms.scheduledAlarms.first()
        assertEquals(AlarmManager.RTC, alarm.type)
        // The alarm uses RTC, which is wall-clock time that does not wake the device, and it is
        // set in the future.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis())

        // send fires the alarm's PendingIntent, and idling the main looper delivers the broadcast
        // to the receiver.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()

        val posted = notifications.allNotifications.single()
        // Which of the two alarms comes first is not fixed here. The expected ticker is therefore
        // picked from the fired intent's action, with next-day meaning the morning text.
        val ticker = if (shadowOf(alarm.operation).savedIntent.action == NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION)
            R.string.notification_ticker_morning else R.string.notification_ticker_after
        assertEquals(app.getString(ticker), posted.tickerText)
        assertEquals(RootActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
        assertTrue(alarms.scheduledAlarms.isNotEmpty()) // rescheduled by the receiver
    }

    @Test
    fun noReminderWhileTheConstraintIsOffNotificationsAreNotAllowedOrTodaysDoorIsOpened() {
        fun sendAlarm(action: String) = app.sendBroadcast(Intent(action)).also { shadowOf(Looper.getMainLooper()).idle() }
        // With the shipped flag the constraint is off, so scheduling leaves no alarm and a
        // next-day broadcast neither posts nor schedules.
        NotificationBoss(app).scheduleAlertsForNewNotifications()
        sendAlarm(NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals(0, notifications.size())

        setFlag("IS_DATE_CONSTRAINT_DISABLED", false)
        Settings(app).setFlag_allowNotifications(false)
        sendAlarm(NOTIFICATION_RECEIVER_LATER_THAT_DAY_INTENT_ACTION)
        assertEquals(0, notifications.size())
        // Even with notifications disallowed, the receiver still schedules alarms; only the
        // posting is skipped.
        assertTrue(alarms.scheduledAlarms.isNotEmpty())

        // Allowed again, but today's door (the journey's first) is already opened.
        Settings(app).setFlag_allowNotifications(true)
        DoorsTable(app).update(Episode.fromId(Episode.Id.TRIP000).apply { state = Episode.State.OPENED })
        sendAlarm(NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION)
        assertEquals(0, notifications.size())
    }

    @Test
    fun dialogStoresTheAllowFlag() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        NotificationSettingBoss(activity).showTheDialog()
        shadowOf(Looper.getMainLooper()).idle()
        val list: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The first row starts checked because notifications are allowed by default, and each
        // click flips the stored flag.
        assertTrue(list.isItemChecked(0))
        list.performItemClick(list.getChildAt(0), 0, 0)
        assertFalse(Settings(app).getFlag_allowNotifications())
        list.performItemClick(list.getChildAt(0), 0, 0)
        assertTrue(Settings(app).getFlag_allowNotifications())
    }

    @Test
    fun dateConstraintIsActiveOnlyWhenSwitchedOnAndForNonSupportersAndTheJourneyEndsOnItsLastDay() {
        val settings = Settings(app)
        assertFalse(DateConstraintHelper(app).isDateConstraintActive)
        setFlag("IS_DATE_CONSTRAINT_DISABLED", false)
        assertTrue(DateConstraintHelper(app).isDateConstraintActive)
        setFlag("ARE_SUPPORTER_BADGES_DISABLED", false)
        for (type in listOf(SupporterType.ADVENTURE_SUPPORTER, SupporterType.AMAZING_ADVENTURE_SUPPORTER)) {
            settings.supporterType = type
            assertFalse(DateConstraintHelper(app).isDateConstraintActive)
        }

        val journeyStart = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -17) } // 18 daily episodes
        // Journey days run from offset 0 to 17, 18 days in all. A start 17 days back puts today on
        // the last day, and 18 days back is past the end.
        assertTrue(NotificationBoss.isInActiveCalendarTime(journeyStart))
        journeyStart.add(Calendar.DAY_OF_YEAR, -1)
        assertFalse(NotificationBoss.isInActiveCalendarTime(journeyStart))
    }
}
