/*
 * Lists the twelve months, each with a view resource id, a fixed two-digit code and the matching
 * zero-based Calendar constant. It can render its full month name in the default locale.
 */
package net.selvalix.common.agegateactivity

import java.text.SimpleDateFormat
import java.util.Calendar

import net.selvalix.farm.R

enum class Month(val resourceId: Int, val twoDigitString: String, val calendarId: Int) {
    JANUARY(R.id.januaryTextView, "01",Calendar.JANUARY),
    FEBRUARY(R.id.februaryTextView, "02",Calendar.FEBRUARY),
    MARCH(R.id.marchTextView, "03",Calendar.MARCH),
    APRIL(R.id.aprilTextView, "04",Calendar.APRIL),
    MAY(R.id.mayTextView, "05",Calendar.MAY),
    JUNE(R.id.juneTextView, "06",Calendar.JUNE),
    JULY(R.id.julyTextView, "07",Calendar.JULY),
    AUGUST(R.id.augustTextView, "08",Calendar.AUGUST),
    SEPTEMBER(R.id.septemberTextView, "09",Calendar.SEPTEMBER),
    OCTOBER(R.id.octoberTextView, "10",Calendar.OCTOBER),
    NOVEMBER(R.id.novemberTextView, "11",Calendar.NOVEMBER),
    DECEMBER(R.id.decemberTextView, "12",Calendar.DECEMBER);


    /**
     * Builds a Calendar for the current year moved to this month, then formats it with the "MMMM"
     * pattern.
     */
    fun getTranslatedString(): String {
        val format:SimpleDateFormat = SimpleDateFormat("MMMM");
        val cal = Calendar.getInstance();
        cal.set(Calendar.DATE,1) // first day, so setting the month never rolls over into the next one
        cal.set(Calendar.MONTH, calendarId);
        return format.format(cal.time);
    }
}
