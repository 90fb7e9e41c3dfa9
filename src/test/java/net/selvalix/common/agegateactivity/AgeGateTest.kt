/*
 * Robolectric tests of the age gate screen. launchFromCaller calls
 * AgeGateActivity.launchAndThenLaunchWithExtra from a bare AppCompatActivity, passing MenuActivity
 * as the target, the FLAG extra and RootActivity as the cancel target. openGate builds the gate
 * from the intent that call started, and enter drives the input page the way a user does. Stored
 * birth dates live in Settings on the application, so within one test a date saved by the gate
 * changes where the next launch goes.
 */
package net.selvalix.common.agegateactivity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.util.Calendar
import net.selvalix.elf.main.Settings
import net.selvalix.elf.menuactivity.MenuActivity
import net.selvalix.farm.R
import net.selvalix.farm.rootactivity.RootActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AgeGateTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The caller's launch: returns the intent it started (the gate's, or the target's). */
    private fun launchFromCaller(): Intent {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AgeGateActivity.launchAndThenLaunchWithExtra(caller, MenuActivity::class.java, "FLAG", RootActivity::class.java)
        // nextStartedActivity takes a start off the shadow's recorded list, so the same start is
        // not returned twice.
        return shadowOf(caller).nextStartedActivity
    }

    /**
     * The result is a real gate only while no birth date is stored. Otherwise the intent names
     * MenuActivity, which the first test's opening assertion checks for.
     */
    private fun openGate(): AgeGateActivity =
        Robolectric.buildActivity(AgeGateActivity::class.java, launchFromCaller()).setup().get()

    /** Types the year and picks month and day in their overlays, as a user does. */
    private fun enter(gate: Activity, year: Int, month: Month, day: Int) {
        gate.findViewById<EditText>(R.id.yearEditTextView).setText(year.toString())
        gate.findViewById<View>(R.id.monthEditTextView).performClick()
        // month.resourceId is that month's cell in the overlay. Clicking pickerOverlayTop closes
        // the overlay before the day field is opened.
        gate.findViewById<View>(month.resourceId).performClick()
        gate.findViewById<View>(R.id.pickerOverlayTop).performClick()
        gate.findViewById<View>(R.id.dayEditTextView).performClick()
        // Day entries are indexed from zero, so day 7 picks Day.values()[6].
        gate.findViewById<View>(Day.values()[day - 1].resourceId).performClick()
        gate.findViewById<View>(R.id.pickerOverlayTop).performClick()
        // On the input page this submits the date. A valid date shows the confirmation page, and
        // an invalid one shows the alert dialog checked below.
        gate.findViewById<View>(R.id.continueButton).performClick()
    }

    private fun isConfirmPageShown(gate: Activity) =
        gate.findViewById<View>(R.id.contentContainerConfirmPage).visibility == View.VISIBLE

    private fun latestDialogText(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun gateStoresTheBirthDateAndStartsTheTargetWithTheExtra() {
        val gate = openGate()
        assertEquals(AgeGateActivity::class.java.name, gate.intent.component!!.className)
        gate.findViewById<View>(R.id.questionMarkImageView).performClick()
        assertEquals(app.getString(R.string.agegate__more_info__text), latestDialogText())

        enter(gate, 2000, Month.MARCH, 7)
        assertTrue(isConfirmPageShown(gate))
        assertTrue(gate.findViewById<TextView>(R.id.confirmationTextView).text.contains("2000"))
        // Continue on the confirmation page stores the date, starts the target and finishes the
        // gate.
        gate.findViewById<View>(R.id.continueButton).performClick()

        val target = shadowOf(gate).nextStartedActivity
        assertEquals(MenuActivity::class.java.name, target.component!!.className)
        assertTrue(target.getBooleanExtra("FLAG", false))
        assertTrue(gate.isFinishing)
        // encode writes the stored date as zero-padded year-month-day, so March 7 becomes 03-07.
        assertEquals("2000-03-07", Settings(app).getUserBirthdate()!!.encode())
        assertFalse(AgeChecker(app).isAgeNotEnteredYet())
        assertTrue(AgeChecker(app).isUserOlderThan13Years())

        // With a birth date stored, the caller's launch goes straight to the target.
        val direct = launchFromCaller()
        assertEquals(MenuActivity::class.java.name, direct.component!!.className)
        assertTrue(direct.getBooleanExtra("FLAG", false))
    }

    @Test
    fun cancelAndBackStartTheCancelTarget() {
        val cancelled = openGate()
        cancelled.findViewById<View>(R.id.cancelButton).performClick()
        assertEquals(RootActivity::class.java.name, shadowOf(cancelled).nextStartedActivity.component!!.className)
        assertTrue(cancelled.isFinishing)

        // Back first leaves the confirmation page, then leaves the gate.
        val backed = openGate()
        enter(backed, 2000, Month.MARCH, 7)
        backed.onBackPressed()
        assertFalse(isConfirmPageShown(backed))
        assertFalse(backed.isFinishing)
        backed.onBackPressed()
        assertEquals(RootActivity::class.java.name, shadowOf(backed).nextStartedActivity.component!!.className)
        assertTrue(backed.isFinishing)
        // Leaving through cancel or back never reaches continue on the confirmation page, so no
        // birth date is stored.
        assertNull(Settings(app).getUserBirthdate())
    }

    @Test
    fun inputPageAcceptsOnlyRealPastDatesWithinTheLast110Years() {
        val gate = openGate()
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }
        val today = Calendar.getInstance()
        // Each rejected date breaks one rule: 2001 is not a leap year, thisYear - 111 lies beyond
        // the 110-year window, and tomorrow is in the future (next year's date on December 31).
        // Month.values() is indexed with Calendar's zero-based month, which assumes Month is
        // declared in calendar order with JANUARY first.
        val rejected = listOf(
            Triple(2001, Month.FEBRUARY, 29),
            Triple(thisYear - 111, Month.JANUARY, 1),
            Triple(tomorrow.get(Calendar.YEAR), Month.values()[tomorrow.get(Calendar.MONTH)], tomorrow.get(Calendar.DAY_OF_MONTH)))
        for ((year, month, day) in rejected) {
            // The same gate is reused. A rejected date leaves the input page up, so the next entry
            // types over it.
            enter(gate, year, month, day)
            assertFalse("$year-$month-$day", isConfirmPageShown(gate))
            assertEquals(app.getString(R.string.agegate__alert__please_enter_correct_data), latestDialogText())
        }
        // The accepted dates sit at the edges: 2000 is a leap year because it divides by 400,
        // thisYear - 110 on January 1 is still inside the window, and today is its last day.
        val accepted = listOf(
            Triple(2000, Month.FEBRUARY, 29),
            Triple(thisYear - 110, Month.JANUARY, 1),
            Triple(thisYear, Month.values()[today.get(Calendar.MONTH)], today.get(Calendar.DAY_OF_MONTH)))
        for ((year, month, day) in accepted) {
            enter(gate, year, month, day)
            assertTrue("$year-$month-$day", isConfirmPageShown(gate))
            gate.findViewById<View>(R.id.cancelButton).performClick() // "correct it": back to input
        }

        // AgeChecker compares calendar years only: more than 14 back counts as older than 13.
        Settings(app).setUserBirthdate(YearAndMonthAndDay(thisYear - 14, Month.JANUARY, 1))
        assertFalse(AgeChecker(app).isUserOlderThan13Years())
        Settings(app).setUserBirthdate(YearAndMonthAndDay(thisYear - 15, Month.DECEMBER, 31))
        assertTrue(AgeChecker(app).isUserOlderThan13Years())
    }
}
