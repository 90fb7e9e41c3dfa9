/*
 * Sets the app's daily reminder alarms and posts its reminder notifications.
 * scheduleAlertsForNewNotifications clears earlier alarms and, while the journey still runs, sets
 * an alarm for 7:00 tomorrow plus at most one more for later today. Each alarm fires a broadcast
 * built by getPendingIntentForAction, which NotificationReceiver handles. The receiver posts
 * through showNotificationForDoorsActivity and then calls scheduleAlertsForNewNotifications again,
 * so each fired alarm sets up the next ones.
 */
package net.selvalix.elf.notifications

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import java.util.Calendar
import kotlin.jvm.JvmStatic
import net.selvalix.common.DateUtils
import net.selvalix.elf.DateConstraintHelper
import net.selvalix.elf.main.Settings
import net.selvalix.farm.R
import net.selvalix.farm.bedroomactivity.Episode
import net.selvalix.farm.rootactivity.RootActivity

/**
 * Class that decides which notifications need to be made active.
 */
class NotificationBoss(private val appContext: Context) {
    private var alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * While the date constraint is active and the journey has not ended yet,
     * replaces the pending reminder alarms with new ones.
     */

    fun scheduleAlertsForNewNotifications() {
        // When the constraint is off nothing is cancelled or scheduled, so alarms set earlier stay
        // in place.
        if (DateConstraintHelper(appContext).isDateConstraintActive) {
            //first cancel whatever is active:
            cancelAllExistingAlertsFromThisApp()

            //now check if we can schedule for the future:
            val journeyStartDate = Settings(appContext).journeyStartDate
            // Once the journey is over no new alarm is set, so the cancel above ends the chain of
            // reminders.
            if (isInActiveCalendarTime(journeyStartDate)) {
                //schedule for the NEXT day at 7 a.m.
                var millisTillNotifyTomorrow: Long = 0
                run {
                    // Only hour and minute are overwritten, so seconds and milliseconds keep their
                    // current values; adding one day to today's 7:00 gives tomorrow's, e.g. at
                    // 22:15 on the 3rd this yields 7:00 on the 4th.
                    val nextDayMorning = Calendar.getInstance()
                    nextDayMorning[Calendar.HOUR_OF_DAY] = 7
                    nextDayMorning[Calendar.MINUTE] = 0
                    nextDayMorning.add(Calendar.DAY_OF_YEAR, 1)
                    millisTillNotifyTomorrow = nextDayMorning.timeInMillis
                }
                scheduleNotificationAlarm(appContext, millisTillNotifyTomorrow, NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION)

                // Picks one extra alarm for today from the current hour: at 6:40 it is one at 8:01
                // with the next-day action, at 10:30 one at 17:01 with the later-that-day action,
                // and from 17:00 on there is none.
                val hoursOfToday = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                if (hoursOfToday < 8) {
                    //notify me again later on:
                    val afternoon = Calendar.getInstance()
                    afternoon[Calendar.HOUR_OF_DAY] = 8
                    afternoon[Calendar.MINUTE] = 1
                    scheduleNotificationAlarm(appContext, afternoon.timeInMillis, NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION)
                } else if (hoursOfToday < 17) {
                    //notify me again later on:
                    val afternoon = Calendar.getInstance()
                    afternoon[Calendar.HOUR_OF_DAY] = 17
                    afternoon[Calendar.MINUTE] = 1
                    scheduleNotificationAlarm(appContext, afternoon.timeInMillis, NOTIFICATION_RECEIVER_LATER_THAT_DAY_INTENT_ACTION)
                }
            } //if() today is during the jaunt:
        }
    }

    private fun cancelAllExistingAlertsFromThisApp() {
        // AlarmManager.cancel matches alarms by Intent.filterEquals, and these intents differ only
        // by action, so these two calls cover every alarm scheduleNotificationAlarm is given here.
        alarmManager.cancel(getPendingIntentForAction(appContext, NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION))
        alarmManager.cancel(getPendingIntentForAction(appContext, NOTIFICATION_RECEIVER_LATER_THAT_DAY_INTENT_ACTION))
    }

    /**
     * Formats only hour and minute without zero padding, e.g. 17:01 becomes "17h 1m ".
     */
    private fun getDebugTime(triggerAtTime: Long): String {
        val c = Calendar.getInstance()
        c.timeInMillis = triggerAtTime
        return "" + c[Calendar.HOUR_OF_DAY] + "h " + c[Calendar.MINUTE] + "m "
    }

    private fun scheduleNotificationAlarm(appContext: Context, triggerAtTime: Long, action: String) {
        getDebugTime(triggerAtTime);
        val pendingIntent = getPendingIntentForAction(appContext, action)
        alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC takes wall-clock milliseconds and does not wake a sleeping device, so a reminder can
        // arrive late, when the device next wakes.
        alarmManager.set(AlarmManager.RTC, triggerAtTime, pendingIntent)
    }

    /**
     * Cancel any current notifications for the app.
     */
    fun cancelAnyActiveNotifications() {
        val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The ids are the string resource ids that NotificationReceiver passes as notification
        // ids, so these calls remove the morning and afternoon reminders.
        notificationManager.cancel(R.string.notification_ticker_morning)
        notificationManager.cancel(R.string.notification_ticker_after)
    }

    companion object {
        @JvmStatic
        fun isInActiveCalendarTime(journeyStartDate: Calendar): Boolean {
            // Both dates pass through DateUtils.setToMidnight before comparing, and only a today
            // strictly after the end date gives false.
            val jauntEndDate = Episode.Id.getLastDayDate(journeyStartDate)
            val now = Calendar.getInstance()
            DateUtils.setToMidnight(now)
            DateUtils.setToMidnight(jauntEndDate)
            return !now.after(jauntEndDate)
        }

        fun getPendingIntentForAction(appContext: Context, action: String): PendingIntent {
            // The intent holds only an action and the request code is fixed at 0, so one action
            // always yields an equal intent; FLAG_CANCEL_CURRENT cancels a matching existing
            // PendingIntent before making a new one.
            val alarmIntent = Intent(action)
            return PendingIntent.getBroadcast(appContext, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        }

        /**
         * Shows a notification that opens RootActivity, if notifications are enabled in the settings.
         */
        @JvmStatic
        fun showNotificationForDoorsActivity(context: Context, tickerText: CharSequence?, title: CharSequence?, content: CharSequence?, notificationId: Int) {
            if (!notificationsAreEnabledInSettings(context)) return
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val `when` = System.currentTimeMillis()
            val icon = R.drawable.app_icon
            val notificationIntent = Intent(context, RootActivity::class.java)
            val contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0)
            val notification = NotificationCompat.Builder(context)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(icon)
                    .setTicker(tickerText)
                    .setWhen(`when`)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(content)
                    .build()

            // Posting with an id that is already shown replaces that notification instead of
            // adding a second one.
            notificationManager.notify(notificationId, notification)
        }

        private fun notificationsAreEnabledInSettings(context: Context): Boolean {
            val settings = Settings(context)
            return settings.getFlag_allowNotifications()
        }
    }
}
