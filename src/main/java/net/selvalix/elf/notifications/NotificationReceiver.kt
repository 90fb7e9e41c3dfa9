/*
 * Handles the reminder alarm broadcasts that NotificationBoss sets. While the date constraint is
 * active, onReceive checks that today falls within the journey and that today's door is still
 * untouched. It then posts the morning or the afternoon reminder according to the intent action.
 * In every case it finally asks NotificationBoss to schedule the following alarms, which keeps the
 * chain of one-shot alarms going.
 */
package net.selvalix.elf.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import java.util.Calendar
import net.selvalix.common.DateUtils
import net.selvalix.elf.DateConstraintHelper
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.main.Settings
import net.selvalix.farm.R
import net.selvalix.farm.bedroomactivity.Episode

/**
 * onReceive dispatches only these two actions; any other action still triggers the rescheduling
 * but posts no notification.
 */
const val NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION = "net.selvalix.farm.notify_next_day"
const val NOTIFICATION_RECEIVER_LATER_THAT_DAY_INTENT_ACTION = "net.selvalix.farm.notify_later_same_day"

class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (DateConstraintHelper(context).isDateConstraintActive) {
            var calendar = Settings(context).journeyStartDate
            // A missing start date is replaced by a fixed fallback date, so the checks below
            // always get a Calendar.
            if (calendar === null) {
                calendar = makeFallbackDate()
            }

            val isInActiveCalendarTime = NotificationBoss.isInActiveCalendarTime(calendar)
            if (isInActiveCalendarTime) {
                if (doorForTodayIsStillUntouched(calendar, context)) {
                    when (intent.action) {
                        NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION -> onNextDayAlertReceive(context)
                        NOTIFICATION_RECEIVER_LATER_THAT_DAY_INTENT_ACTION -> onLaterOnSameDayAlertRecieve(context)
                    }
                }
            }

            // reschedule the next alerts after handling this one
            NotificationBoss(context).scheduleAlertsForNewNotifications()
        }
    }

    private fun makeFallbackDate(): Calendar {
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = 2020
        calendar[Calendar.MONTH] = Calendar.JANUARY
        calendar[Calendar.DAY_OF_MONTH] = 1
        return calendar
    }

    /**
     * Returns false when no episode maps to today; otherwise it loads all episodes from
     * DoorsTable, looks up today's by the returned key and reports whether its state is still
     * UNTOUCHED.
     */
    private fun doorForTodayIsStillUntouched(journeyStartDate: Calendar, context: Context): Boolean {
        val now = Calendar.getInstance()
        DateUtils.setToMidnight(now)
        val doorIdForToday = Episode.Id.getEpisodeIdForDate(now, journeyStartDate)
        if (doorIdForToday == null) return false //if there's no door for today, then return false :)
        else {
            val episodesData = DoorsTable(context)
            val episode = episodesData.getEpisodes()[doorIdForToday] as Episode
            return episode.stateIs(Episode.State.UNTOUCHED)
        }
    }

    private fun onNextDayAlertReceive(context: Context) {
        val res = context.resources
        if (Episode.getNotificationToShowToday(context)) {
            val tickerAndContent = getMessageStrings(res, true)
            // The ticker text serves as both ticker and title, and the morning ticker's resource
            // id doubles as the notification id that cancelAnyActiveNotifications cancels.
            NotificationBoss.showNotificationForDoorsActivity(context, tickerAndContent.ticker, tickerAndContent.ticker, tickerAndContent.content, R.string.notification_ticker_morning)
        }
    }

    private fun getMessageStrings(res: Resources, forMorning: Boolean): TickerAndContent {
        val ticker = getTickerMessage(res, forMorning)
        // The content text is the same for both kinds of reminder; only the ticker depends on
        // forMorning.
        val content: String = res.getString(R.string.notification_title_jaunt)
        return TickerAndContent(ticker, content)
    }

    private fun getTickerMessage(res: Resources, forMorning: Boolean): String {
        val ticker: String = res.getString(if (forMorning) R.string.notification_ticker_morning else R.string.notification_ticker_after)
        return ticker
    }

    private fun onLaterOnSameDayAlertRecieve(context: Context) {
        val res = context.resources
        if (Episode.getNotificationToShowToday(context)) {
            val tickerAndContent = getMessageStrings(res, false)

            // This uses the afternoon ticker's resource id as the notification id, so a
            // later-that-day reminder replaces an earlier one of its own kind but not the morning
            // one.
            NotificationBoss.showNotificationForDoorsActivity(context, tickerAndContent.ticker, tickerAndContent.ticker, tickerAndContent.content, R.string.notification_ticker_after)
        }
    }

    /**
     * Holds the ticker and content text used to create a notification.
     */
    data class TickerAndContent(val ticker: String, val content: String)
}
