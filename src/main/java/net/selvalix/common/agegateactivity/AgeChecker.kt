/*
 * Reads the saved birth date once, at construction, so an instance does not see a date saved
 * later.
 */
package net.selvalix.common.agegateactivity

import android.content.Context

import net.selvalix.elf.main.Settings

class AgeChecker(context: Context) {

    private val birthDate: YearAndMonthAndDay?;

    init {
        birthDate = Settings(context).getUserBirthdate()
    }

    fun isAgeNotEnteredYet(): Boolean {
        return birthDate == null
    }

    fun isUserOlderThan13Years(): Boolean {

        // With no saved date, this returns false.
        val birthdateCopy = birthDate
                ?: return false;

        return birthdateCopy.isMoreThan14YearsAgo()
    }


}
