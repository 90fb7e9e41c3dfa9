/*
 * Calendar helpers built on the default-zone Calendar.getInstance(), mostly comparing DAY_OF_YEAR
 * values. Target days are set on a calendar for the current time, so they fall in the current year
 * unless a year is set explicitly. setToMidnight mutates its argument and is applied before fixed
 * days are set, so comparisons start at that day's midnight.
 */
package net.selvalix.common

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateUtils {

    /**
     * Millisecond constants, 3,600,000 and 86,400,000; the L suffix keeps the arithmetic in Long.
     */
    const val HOUR = 60 * 60 * 1000L
    const val DAY = 24 * HOUR

    /**
     * Sets month and day on this year's calendar and defers to the helper, so outside the last
     * three months it returns 0.
     */
    fun getDaysUntilChristmas(): Int {
        val christmas = Calendar.getInstance()
        christmas[Calendar.MONTH] = Calendar.DECEMBER
        christmas[Calendar.DAY_OF_MONTH] = 25
        return getDaysUntilDateInCurrentYearInEndOfYear(christmas)
    }

    fun getDaysUntilJanuary19th(): Int {
        val targetTime = Calendar.getInstance()
        targetTime[Calendar.MONTH] = Calendar.JANUARY
        targetTime[Calendar.DAY_OF_MONTH] = 19
        val now = Calendar.getInstance()
        val nowDayOfYear = now[Calendar.DAY_OF_YEAR]
        val targetDayOfYear = targetTime[Calendar.DAY_OF_YEAR]
        // Plain day-of-year subtraction within the current year, so the result turns negative once
        // the target day has passed.
        return targetDayOfYear - nowDayOfYear
    }

    /**
     * Returns the day-of-year difference only in October, November or December, negative after the
     * target; any other month gives 0.
     */
    fun getDaysUntilDateInCurrentYearInEndOfYear(targetDate: Calendar): Int {
        val timeNow = Calendar.getInstance()
        val month = timeNow[Calendar.MONTH]
        if (month == Calendar.DECEMBER || month == Calendar.NOVEMBER || month == Calendar.OCTOBER) {
            val christmasDayOfYear = targetDate[Calendar.DAY_OF_YEAR]
            val nowDayOfYear = timeNow[Calendar.DAY_OF_YEAR]
            return christmasDayOfYear - nowDayOfYear
        }
        return 0
    }

    fun setToMidnight(c: Calendar) {
        c[Calendar.HOUR_OF_DAY] = 0
        c[Calendar.MINUTE] = 0
        c[Calendar.SECOND] = 0
        c[Calendar.MILLISECOND] = 0
    }

    fun isSameDay(a: Calendar, b: Calendar): Boolean {
        return (b[Calendar.YEAR] == a[Calendar.YEAR]
                && b[Calendar.DAY_OF_YEAR] == a[Calendar.DAY_OF_YEAR])
    }

    fun format(calendar: Calendar): String {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
        // output has milliseconds and a numeric zone offset.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US)
        return format.format(calendar.time)
    }

    /**
     * Counts each year crossed as 365 days: start day 360, end day 5 of the next year gives 5 +
     * 365 - 360 = 10; within one year, day 100 to day 90 gives -10.
     */
    fun getDateDifference(start: Calendar, end: Calendar): Int {
        val dayOfYear1 = start[Calendar.DAY_OF_YEAR]
        val dayOfYear2 = end[Calendar.DAY_OF_YEAR]
        val year1 = start[Calendar.YEAR]
        val year2 = end[Calendar.YEAR]

        val yearDayDiff: Int
        if (year1 != year2) {
            val yearDiff = year2 - year1
            yearDayDiff = dayOfYear2 + 365 * yearDiff
        } else {
            yearDayDiff = dayOfYear2
        }
        return yearDayDiff - dayOfYear1
    }

    fun isItAfterEasterReleaseDate(): Boolean {
        val easterRelease = Calendar.getInstance()
        setToMidnight(easterRelease)
        easterRelease[Calendar.MONTH] = Calendar.MARCH
        easterRelease[Calendar.DAY_OF_MONTH] = 24
        easterRelease[Calendar.YEAR] = 2013

        val now = Calendar.getInstance()
        return now.after(easterRelease)
    }

    fun isEasterUpdateDay(): Boolean {
        val easterRelease = Calendar.getInstance()
        setToMidnight(easterRelease)
        easterRelease[Calendar.MONTH] = Calendar.MARCH
        easterRelease[Calendar.DAY_OF_MONTH] = 24
        easterRelease[Calendar.YEAR] = 2013

        val easterRelease2 = Calendar.getInstance()
        setToMidnight(easterRelease2)
        easterRelease2[Calendar.MONTH] = Calendar.MARCH
        easterRelease2[Calendar.DAY_OF_MONTH] = 25
        easterRelease2[Calendar.YEAR] = 2013

        val now = Calendar.getInstance()
        // Strict after and before make this true only inside the day between the two midnights.
        return now.after(easterRelease) && now.before(easterRelease2)
    }
}
