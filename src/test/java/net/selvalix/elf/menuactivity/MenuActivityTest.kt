/*
 * Robolectric tests of MenuActivity. Each plain launch opens behind a number gate that shows four
 * digits as words. askedDigits maps those words back to Digit values, and passGate presses the
 * matching buttons in order, which hides the gate. The tests then press menu buttons and check the
 * popup, dialog or intent that follows. withFlag flips private static flags of AppGlobalFlags by
 * reflection for one block. idleFor advances the paused main looper to run the gate's blink timer
 * and the delayed finish and restart.
 */
package net.selvalix.elf.menuactivity

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.time.Duration
import java.util.Calendar
import java.util.Locale

import net.selvalix.common.DateUtils
import net.selvalix.common.agegateactivity.Month
import net.selvalix.common.agegateactivity.YearAndMonthAndDay
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.i8n.Language
import net.selvalix.elf.main.Settings
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.newagegate.Digit
import net.selvalix.elf.newagegate.toIntegerText
import net.selvalix.elf.newagegate.toWord
import net.selvalix.farm.R
import net.selvalix.farm.bedroomactivity.Episode
import net.selvalix.farm.journeyactivity.JourneyActivity
import net.selvalix.farm.rootactivity.RootActivity

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MenuActivityTest {

    /**
     * Index i holds the button for the Digit with ordinal i, so type relies on Digit's declaration
     * order matching newAgeGate__button1 to button9.
     */
    private val gateButtons = listOf(R.id.newAgeGate__button1, R.id.newAgeGate__button2, R.id.newAgeGate__button3,
        R.id.newAgeGate__button4, R.id.newAgeGate__button5, R.id.newAgeGate__button6, R.id.newAgeGate__button7,
        R.id.newAgeGate__button8, R.id.newAgeGate__button9)
    /**
     * The four slots show typed digits in order. The slot waiting for input shows a question mark.
     */
    private val slots = listOf(R.id.newAgeGate__typedDigit_1, R.id.newAgeGate__typedDigit_2,
        R.id.newAgeGate__typedDigit_3, R.id.newAgeGate__typedDigit_4)

    /** Opens the menu from a hub the way StageButtonsBoss / PuzzleActivity do. */
    private fun openMenu(launch: (AppCompatActivity) -> Unit = { MenuActivity.launch(it) }): MenuActivity {
        // The launch lambda runs against a set-up JourneyActivity hub. The menu is then built from
        // the intent that launch started, so extras such as the rating request reach it.
        val hub = Robolectric.buildActivity(JourneyActivity::class.java).setup().get()
        launch(hub)
        return Robolectric.buildActivity(MenuActivity::class.java, shadowOf(hub).nextStartedActivity).setup().get()
    }

    /** The digits the gate asks for, read back from the words it shows. */
    private fun MenuActivity.askedDigits() = listOf(R.id.newAgeGate__digitToType_1, R.id.newAgeGate__digitToType_2,
        R.id.newAgeGate__digitToType_3, R.id.newAgeGate__digitToType_4).map { id ->
        val word = findViewById<TextView>(id).text.toString()
        // Each shown word is compared with every Digit's word string in the current locale. first
        // throws NoSuchElementException when nothing matches, so the words must be distinct and
        // each shown text must be one of them.
        Digit.values().first { getString(it.toWord().id) == word }
    }

    private fun MenuActivity.type(digits: List<Digit>) = digits.forEach { findViewById<View>(gateButtons[it.ordinal]).performClick() }
    private fun MenuActivity.passGate() = type(askedDigits())
    private fun MenuActivity.view(id: Int) = findViewById<View>(id)
    private fun MenuActivity.click(id: Int) = view(id).performClick()
    private fun MenuActivity.popupTitle() = findViewById<TextView>(R.id.popTitleTextView).text.toString()
    private fun MenuActivity.slotTexts() = slots.map { findViewById<TextView>(it).text.toString() }
    /**
     * With the main looper paused, this moves the clock forward by ms and runs any tasks that come
     * due.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun withFlag(name: String, value: Boolean, block: () -> Unit) {
        val field = Class.forName("net.selvalix.elf.main.AppGlobalFlags").getDeclaredField(name)
        field.isAccessible = true
        // The value read before the change is put back in finally, so even a failing assertion
        // inside block leaves later code the shipped flag.
        val shipped = field.getBoolean(null)
        field.setBoolean(null, value)
        try { block() } finally { field.setBoolean(null, shipped) }
    }

    private fun MenuActivity.assertRestartsAtRoot() {
        assertTrue(isFinishing)
        // The finish happens at once, but the RootActivity start is delayed, so the looper is
        // idled 500 ms before it is read.
        idleFor(500)
        assertEquals(RootActivity::class.java.name, shadowOf(this).nextStartedActivity.component!!.className)
    }

    @Test
    fun typingTheShownDigitsPassesTheGateAndRevealsTheMenu() {
        val menu = openMenu()
        // Every plain launch starts with the gate covering the menu.
        assertEquals(View.VISIBLE, menu.view(R.id.newAgeGate__rootView).visibility)

        menu.passGate()
        assertEquals(View.GONE, menu.view(R.id.newAgeGate__rootView).visibility)
        assertTrue(menu.view(R.id.aboutButton).isShown)
        assertFalse(menu.isFinishing)
    }

    @Test
    fun theGatesExitButtonBlacksOutThenEndsTheMenu() {
        val menu = openMenu()
        // The exit button first only shows the black overlay. The finish is delayed and comes
        // within 20 ms of looper time.
        menu.click(R.id.newAgeGate__exitPopup)
        assertEquals(View.VISIBLE, menu.view(R.id.menu__black_overlay).visibility)
        assertFalse(menu.isFinishing)
        idleFor(20)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun aboutAndContactOpenAPopupThenAnEmailToTheCreators() {
        val menu = openMenu()
        menu.passGate()
        // Each call consumes the next recorded start, so it must follow exactly one mail launch.
        fun assertMailToCreators() = shadowOf(menu).nextStartedActivity.let {
            assertEquals(Intent.ACTION_SEND, it.action)
            assertArrayEquals(arrayOf("support@studio.example"), it.getStringArrayExtra(Intent.EXTRA_EMAIL))
            assertEquals("Farm feedback (Google Play)", it.getStringExtra(Intent.EXTRA_SUBJECT))
        }

        menu.click(R.id.aboutButton)
        assertEquals(menu.getString(R.string.about_title), menu.popupTitle())
        menu.click(R.id.popButtonTextView)
        assertMailToCreators()

        menu.click(R.id.contactButton)
        assertEquals(menu.getString(R.string.contact_title), menu.popupTitle())
        // A press anywhere on the popup runs its main action.
        menu.view(R.id.popupRootView).dispatchTouchEvent(
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertMailToCreators()
    }

    @Test
    fun emailShowsOnlyForAnAdultWithBadgesOnAndSendsATellAFriendEmail() {
        // Badges are switched on for this block only. The email button also needs a stored adult
        // birth date, so a fresh menu is opened after the date is saved; the first menu was built
        // without one.
        withFlag("ARE_SUPPORTER_BADGES_DISABLED", false) {
            val menu = openMenu()
            assertEquals(View.GONE, menu.view(R.id.emailButton).visibility)
            Settings(menu).setUserBirthdate(YearAndMonthAndDay(1980, Month.MAY, 5))
            val adultsMenu = openMenu()
            adultsMenu.passGate()
            assertEquals(View.VISIBLE, adultsMenu.view(R.id.emailButton).visibility)
            adultsMenu.click(R.id.emailButton)
            adultsMenu.click(R.id.popButtonTextView)
            val mail = shadowOf(adultsMenu).nextStartedActivity
            assertEquals(Intent.ACTION_SEND, mail.action)
            assertEquals(menu.getString(R.string.email_to_friends_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
            // Only the end of the body is fixed: it must close with the app's store link.
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=net.selvalix.farm"))
        }
        // As shipped (badges off) it stays hidden even for an adult.
        assertEquals(View.GONE, openMenu().view(R.id.emailButton).visibility)
    }

    @Test
    fun privacyOpensTheBrowserAtThePrivacyPage() {
        val menu = openMenu()
        menu.passGate()
        menu.click(R.id.privacyButton)
        val browser = shadowOf(menu).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // Only the prefix is checked, because the version parameter's value follows it.
        assertTrue(browser.dataString, browser.dataString!!.startsWith("http://www.vendor.example/privacy/?package=net.selvalix.farm&version="))
    }

    @Test
    fun moreAppsOpensTheDeveloperPageInTheStore() {
        val menu = openMenu()
        menu.passGate()
        menu.click(R.id.moreApps)
        // The developer name's space appears URL-encoded as %20 in the store link.
        assertEquals("https://play.google.com/store/apps/developer?id=Selvalix%20GmbH", shadowOf(menu).nextStartedActivity.dataString)
    }

    @Test
    fun rateShowsOnceTrip004IsTouchedAndOpensTheStoreAfterTheGatePassesAgain() {
        val firstMenu = openMenu()
        assertEquals(View.GONE, firstMenu.view(R.id.rateButton).visibility)
        val doors = DoorsTable(firstMenu)
        // Marking TRIP004 OPENED makes it touched, so the menu opened next shows the rate button.
        doors.update(doors.getEpisodes()[Episode.Id.TRIP004]!!.apply { state = Episode.State.OPENED })

        val menu = openMenu()
        menu.passGate()
        assertEquals(View.VISIBLE, menu.view(R.id.rateButton).visibility)
        menu.click(R.id.rateButton)
        assertEquals(menu.getString(R.string.rate_title), menu.popupTitle())
        // The rate action does not open the store directly. It brings the gate back, and the store
        // intent follows only once the gate has been passed again.
        menu.click(R.id.popButtonTextView)
        assertEquals(View.VISIBLE, menu.view(R.id.newAgeGate__rootView).visibility)
        assertNull(shadowOf(menu).nextStartedActivity)

        menu.passGate()
        // The market scheme opens the store app's page for the package.
        assertEquals("market://details?id=net.selvalix.farm", shadowOf(menu).nextStartedActivity.dataString)
    }

    @Test
    fun theRatingLaunchOpensTheRatePopupWithTheGateOnlyOnItsAction() {
        // This launch skips the gate, shows the rate popup at once and records in Settings that
        // the user was sent there.
        val menu = openMenu { MenuActivity.launchAndShowRatingMessage(it) }
        assertEquals(View.GONE, menu.view(R.id.newAgeGate__rootView).visibility)
        assertEquals(View.VISIBLE, menu.view(R.id.popupRootView).visibility)
        assertEquals(menu.getString(R.string.rate_title), menu.popupTitle())
        assertTrue(Settings(menu).flag_userWasForwardedToRateScreen)

        menu.click(R.id.popButtonTextView)
        assertNull(shadowOf(menu).nextStartedActivity)
        menu.passGate()
        assertEquals("market://details?id=net.selvalix.farm", shadowOf(menu).nextStartedActivity.dataString)
    }

    @Test
    fun resetSetsEveryEpisodeUntouchedResetsTheJourneyStartAndRestarts() {
        val menu = openMenu()
        val doors = DoorsTable(menu)
        // Five episodes are completed first, so the reset has something to undo.
        doors.getEpisodes().values.take(5).forEach { it.state = Episode.State.COMPLETED; doors.update(it) }
        menu.passGate()

        menu.click(R.id.resetButton)
        assertEquals(menu.getString(R.string.reset_title), menu.popupTitle())
        // A press on the popup's background resets nothing; only its action text does.
        menu.view(R.id.popupRootView).dispatchTouchEvent(
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertTrue(DoorsTable(menu).getEpisodes().values.any { it.stateIs(Episode.State.COMPLETED) })
        menu.click(R.id.popButtonTextView)
        assertTrue(DoorsTable(menu).getEpisodes().values.all { it.stateIs(Episode.State.UNTOUCHED) })
        // The expected start is today's midnight, computed after the reset with
        // DateUtils.setToMidnight.
        val midnight = Calendar.getInstance().also { DateUtils.setToMidnight(it) }
        assertEquals(midnight.timeInMillis, Settings(menu).journeyStartDate.timeInMillis)
        menu.assertRestartsAtRoot()
    }

    @Test
    fun languagesStoresThePickedLanguageAndRestartsWithItsTitlesAndStories() {
        val menu = openMenu()
        menu.passGate()
        menu.click(R.id.languagesButton)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        // This finds the row whose text is the German entry. performItemClick checks it, the
        // positive button applies it, and idle runs work posted by the dialog.
        val german = (0 until list.adapter.count).first { list.adapter.getItem(it) == menu.getString(R.string.language_picker__de) }
        list.performItemClick(list.adapter.getView(german, null, list), german, german.toLong())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val override = Settings(menu).getLanguageOverride()
        assertEquals("de", override)
        menu.assertRestartsAtRoot()
        // After the restart, episode titles and story file names both follow the stored de
        // override.
        assertEquals(R.string.episode_title__trip001__de, Episode.Id.TRIP001.getEpisodeTitle(Language.fromSettingsString(override)))
        assertEquals("journey_de.xml", NarratorBoss.StoryFile.JOURNEY.getStoryPageFileName(override))
    }

    @Test
    fun okOnTheUntouchedLanguageDialogKeepsThePreselectedLanguage() {
        val menu = openMenu()
        Settings(menu).storeLanguageOverride("it")
        menu.passGate()
        menu.click(R.id.languagesButton)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The stored override preselects its row. OK without a new pick stores the same value and
        // the menu stays, so no restart happens.
        val checked = dialog.listView.checkedItemPosition
        assertEquals(menu.getString(R.string.language_picker__it), dialog.listView.adapter.getItem(checked))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("it", Settings(menu).getLanguageOverride())
        assertFalse(menu.isFinishing)
    }

    @Test
    fun onADeviceLanguageTheGameLacksTheDialogOpensWithNoRowPickedAndStoresAPick() {
        val device = Locale.getDefault()
        // A device locale the game has no entry for leaves the list with no checked row. finally
        // puts back the default locale, so later tests are unaffected.
        Locale.setDefault(Locale("nl"))
        try {
            val menu = openMenu()
            menu.passGate()
            menu.click(R.id.languagesButton)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            val list = dialog.listView
            assertEquals(ListView.INVALID_POSITION, list.checkedItemPosition)
            val german = (0 until list.adapter.count).first { list.adapter.getItem(it) == menu.getString(R.string.language_picker__de) }
            list.performItemClick(list.adapter.getView(german, null, list), german, german.toLong())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()

            assertEquals("de", Settings(menu).getLanguageOverride())
            menu.assertRestartsAtRoot()
        } finally {
            Locale.setDefault(device)
        }
    }

    @Test
    fun notificationsShowOnlyWhileTheDateConstraintIsActiveAndOpenTheAllowDialog() {
        // With the flag as shipped, the date constraint is off and the button is hidden.
        assertEquals(View.GONE, openMenu().view(R.id.notificationsButton).visibility)
        withFlag("IS_DATE_CONSTRAINT_DISABLED", false) {
            val menu = openMenu()
            menu.passGate()
            // The menu is built inside the block, so it sees the changed flag.
            assertEquals(View.VISIBLE, menu.view(R.id.notificationsButton).visibility)
            menu.click(R.id.notificationsButton)
            val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            assertEquals(menu.getString(R.string.notification_settings__allow_notifications), list.adapter.getItem(0))
            // Notifications start out allowed, and clicking the first row switches the stored flag
            // off.
            assertTrue(Settings(menu).getFlag_allowNotifications())
            list.performItemClick(list.adapter.getView(0, null, list), 0, 0L)
            assertFalse(Settings(menu).getFlag_allowNotifications())
        }
    }

    @Test
    fun backClosesAnOpenPopupBeforeLeaving() {
        val menu = openMenu()
        menu.passGate()
        menu.click(R.id.aboutButton)
        menu.onBackPressed()
        assertEquals(View.GONE, menu.view(R.id.popupRootView).visibility)
        assertFalse(menu.isFinishing)
        menu.onBackPressed()
        assertTrue(menu.isFinishing)
    }

    @Test
    fun theGateAsksFourDistinctDigitsBlinksTheNextSlotAndStartsANewRoundOnAWrongEntry() {
        val menu = openMenu()
        val asked = menu.askedDigits()
        // Because the four digits are distinct, reversing the last two below always gives a wrong
        // order.
        assertEquals(4, asked.toSet().size)
        assertEquals(listOf("?", "", "", ""), menu.slotTexts())

        // The slot waiting for input blinks every 600 ms.
        val first = menu.view(slots[0])
        idleFor(600)
        assertEquals(View.INVISIBLE, first.visibility)
        idleFor(600)
        assertEquals(View.VISIBLE, first.visibility)

        // Typed digits show; the next slot blinks, the typed ones don't.
        menu.type(asked.take(2))
        assertEquals(listOf(asked[0].toIntegerText(), asked[1].toIntegerText(), "?", ""), menu.slotTexts())
        idleFor(600)
        assertEquals(View.INVISIBLE, menu.view(slots[2]).visibility)
        // The first slot already holds a typed digit, so it stops blinking and stays visible.
        assertEquals(View.VISIBLE, first.visibility)

        // The right digits in the wrong order fail: a new round starts and the gate stays.
        menu.type(asked.drop(2).reversed())
        // After the wrong entry every slot is cleared and a fresh round starts on the first slot.
        assertEquals(listOf("?", "", "", ""), menu.slotTexts())
        assertEquals(View.VISIBLE, menu.view(R.id.newAgeGate__rootView).visibility)
        assertFalse(menu.isFinishing)

        // askedDigits is read again here, since the new round may ask for other digits.
        menu.passGate()
        assertEquals(View.GONE, menu.view(R.id.newAgeGate__rootView).visibility)
    }
}
