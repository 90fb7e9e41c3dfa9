/*
 * Returns the Month whose code equals the input exactly, so "1" or " 01" finds none and throws.
 */
@file:JvmName("MonthKt")

package net.selvalix.common.agegateactivity

fun monthFromTwoDigitMonthString(twoDigitString: String): Month {
    twoDigitString.let {
        Month.values().forEach {
            if (it.twoDigitString.equals(twoDigitString)) {
                return it;
            }
        }
    }
    throw java.lang.RuntimeException("Could not parse twoDigitString to a month: '"+twoDigitString+"'.");
}
