/*
 * Maps each day of the month, 1 to 31, to a view resource id and its number, and converts between
 * that number and a two-digit text form. Both directions use the zero-padding and zero-stripping
 * helpers in YearAndMonthAndDay's companion.
 */
package net.selvalix.common.agegateactivity

import net.selvalix.farm.R

enum class Day(val resourceId:Int, val dayIndex:Int) {
    DAY01(R.id.day01TextView,1),
    DAY02(R.id.day02TextView,2),
    DAY03(R.id.day03TextView,3),
    DAY04(R.id.day04TextView,4),
    DAY05(R.id.day05TextView,5),
    DAY06(R.id.day06TextView,6),
    DAY07(R.id.day07TextView,7),
    DAY08(R.id.day08TextView,8),
    DAY09(R.id.day09TextView,9),
    DAY10(R.id.day10TextView,10),
    DAY11(R.id.day11TextView,11),
    DAY12(R.id.day12TextView,12),
    DAY13(R.id.day13TextView,13),
    DAY14(R.id.day14TextView,14),
    DAY15(R.id.day15TextView,15),
    DAY16(R.id.day16TextView,16),
    DAY17(R.id.day17TextView,17),
    DAY18(R.id.day18TextView,18),
    DAY19(R.id.day19TextView,19),
    DAY20(R.id.day20TextView,20),
    DAY21(R.id.day21TextView,21),
    DAY22(R.id.day22TextView,22),
    DAY23(R.id.day23TextView,23),
    DAY24(R.id.day24TextView,24),
    DAY25(R.id.day25TextView,25),
    DAY26(R.id.day26TextView,26),
    DAY27(R.id.day27TextView,27),
    DAY28(R.id.day28TextView,28),
    DAY29(R.id.day29TextView,29),
    DAY30(R.id.day30TextView,30),
    DAY31(R.id.day31TextView,31);

    /**
     * dayIndex is always in 1..31, so the padding helper never throws here; DAY05 gives "05".
     */
    val twoDigitString: String
        get() {
            return YearAndMonthAndDay.zeroPadTwoDigits(dayIndex);
        }

    companion object {
        /**
         * "07" is stripped to "7", parsed to 7, and the linear scan returns DAY07. "00" becomes
         * "0", matches no entry and throws. Non-numeric text makes toInt throw before the scan.
         */
        fun fromTwoDigitDay(twoDigitString: String): Day {
            var nodotString = YearAndMonthAndDay.stripLeadingZeroFrom2DigitString(twoDigitString);
            var dayInt = nodotString.toInt();
            for(day in Day.values()) {
                if (day.dayIndex == dayInt) {
                    return day;
                }
            }
            throw java.lang.RuntimeException("Could not parse twoDigitString to a day: '"+twoDigitString+"'.");
        }
    }
}
