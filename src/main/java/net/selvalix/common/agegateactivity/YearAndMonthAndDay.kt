/*
 * Holds a date as a year, a Month and a day number, encodes it as "YYYY-MM-DD" and decodes it
 * back. decode passes the regex groups to monthFromTwoDigitMonthString and parseDay. Any failure
 * is wrapped in one RuntimeException. The companion's pad and strip helpers are shared with Day.
 */
package net.selvalix.common.agegateactivity

import java.util.Calendar
import java.util.regex.Pattern

class YearAndMonthAndDay(var year:Int,var month:Month, var day:Int) {

    /**
     * The year is not padded. For example, 2005, MARCH, 7 gives "2005-03-07"; a day outside 1..99
     * makes zeroPadTwoDigits throw.
     */
    fun encode():String {
        return year.toString()+"-"+month.twoDigitString+"-"+zeroPadTwoDigits(day);
    }

    /**
     * Only the year fields are subtracted, so the month and day set below do not change the
     * result. For example, a year of 2010 checked during 2024 gives 14 and returns false.
     */
    public fun isMoreThan14YearsAgo():Boolean {
        val now = Calendar.getInstance();

        var birthDate = Calendar.getInstance();
        birthDate.set(Calendar.DAY_OF_MONTH, day);
        birthDate.set(Calendar.YEAR, year);
        birthDate.set(Calendar.MONTH, month.calendarId);
        val diffInYears = now.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
        return (diffInYears > 14);
    }

    companion object {
        private val fileNamePattern = Pattern.compile("([0-9]{4})-([0-9]{2})-([0-9]{2})");

        public fun zeroPadTwoDigits(i:Int):String {
            // Accepts 1..99 only: 7 becomes "07" and 12 stays "12".
            if(i < 1 || i > 99) { throw RuntimeException("Bad 2digit string to zeropad:"+i); }
            var s = i.toString();
            if(s.length == 1) {
                s = "0"+s;
            }
            return s;
        }

        public fun decode(encodedYam: String): YearAndMonthAndDay {
            try {
                var m: java.util.regex.Matcher = fileNamePattern.matcher(encodedYam);
                // find() searches anywhere, so "x2005-03-07.txt" also decodes. A month group such
                // as "13" throws inside the try and is rethrown below.
                if (!m.find()) {
                    throw RuntimeException("Encoded year and month does not have required structure.");
                }
                var yearString = m.group(1);
                var monthString = m.group(2);
                var dayString = m.group(3);

                var theYear = Integer.valueOf(yearString);
                var theMonth = monthFromTwoDigitMonthString(monthString);
                var theDay = parseDay(dayString);
                return YearAndMonthAndDay(theYear, theMonth, theDay);
            } catch (e:Exception) {
                e.printStackTrace();
                throw RuntimeException("Unable to decode Year And Month String: '" + encodedYam + "'.");
            }
        }

        /**
         * When called from decode, the group always holds exactly two digits, so "09" becomes "9"
         * and then 9.
         */
        private fun parseDay(dayAsString: String?):Int {
            if(dayAsString == null) {
                throw RuntimeException("bad daystring: null!")
            }
            if(dayAsString.length < 1 || dayAsString.length > 2) { throw RuntimeException("bad daystring:"+dayAsString); }
            var nodotString = YearAndMonthAndDay.stripLeadingZeroFrom2DigitString(dayAsString);
            return Integer.valueOf(nodotString);
        }

        /**
         * Removes at most one zero, and only from two-character input: "00" gives "0", while "5"
         * and "10" are unchanged.
         */
        public fun stripLeadingZeroFrom2DigitString(dayAsString: String):String {
            var nodotString = dayAsString;
            if(nodotString.length == 2) {
                var firstCharacter = nodotString.substring(0,1);
                if(firstCharacter == "0") {
                    nodotString = nodotString.substring(1);
                }
            }
            return nodotString;
        }
    }
}
