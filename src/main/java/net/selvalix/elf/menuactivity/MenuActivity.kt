/*
 * Runs the app's menu screen. onCreate shows or hides buttons according to the global flags, the
 * user's progress and their age, then sends each tap either straight to an outside screen or into
 * one shared popup. The popup's texts depend on the item, and its main action runs when the user
 * presses the popup or its underlined action text. A NewAgeGateBoss covers the screen when it
 * opens and again before the store is opened for rating. Passing the gate runs the deferred
 * closure doAfterAgeGatePassed, and failing it closes the activity. Reset clears all episode
 * progress and restarts the app through RootActivity.
 */
package net.selvalix.elf.menuactivity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.common.agegateactivity.AgeChecker
import net.selvalix.elf.DateConstraintHelper
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.main.AppGlobalFlags
import net.selvalix.elf.main.AppGlobalFlags.MonetizationType
import net.selvalix.elf.main.AppGlobalFlags.TargetPlatform
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.PromoUtils
import net.selvalix.elf.main.Settings
import net.selvalix.elf.menuactivity.MenuActivity.MenuItem.*
import net.selvalix.elf.newagegate.Digit
import net.selvalix.elf.newagegate.FourItems
import net.selvalix.elf.newagegate.NewAgeGateBoss
import net.selvalix.elf.newagegate.SafeEnumMap
import net.selvalix.farm.R
import net.selvalix.farm.barnyardactivity.BarnyardActivity
import net.selvalix.farm.bedroomactivity.Episode
import net.selvalix.farm.journeyactivity.JourneyActivity
import net.selvalix.farm.rootactivity.RootActivity
import net.selvalix.inapppurchases.PurchasesActivity
import net.selvalix.privacy.PrivacyPolicyHelper

/** A generic menu screen.
 */
class MenuActivity : MetricsActivity() {

    /**
     * Ties each item to the view id of its button, so one click listener can turn the clicked view
     * back into an item through findEnum, which scans values() in order.
     */
    enum class MenuItem(var buttonViewId: Int) {
        RATE(R.id.rateButton),
        PRIVACY(R.id.privacyButton),
        ABOUT(R.id.aboutButton),
        CONTACT(R.id.contactButton),
        EMAIL(R.id.emailButton),
        RESET(R.id.resetButton),
        BADGES(R.id.badgesButton),
        NOTIFICATIONS(R.id.notificationsButton),
        LANGUAGES(R.id.languagesButton),
        MORE_APPS(R.id.moreApps);

        companion object {
            /** @return The `MenuItem` for which
             * `buttonId` == `MenuItem.buttonViewId`*/
            fun findEnum( buttonId : Int ) : MenuItem {
                for ( item in MenuItem.values() ) {
                    if ( buttonId == item.buttonViewId )
                        return item;
                }

                // Reached only for an id that no item carries; onCreate attaches the shared
                // listener only to MenuItem button ids, so clicks through it always find a match.
                throw RuntimeException( "Could not find view for buttonId=" + buttonId );
            }
        }
    }

    /**
     * Must equal the literal that launchAndShowRatingMessage writes as the extra key, because
     * onCreate reads the flag under this name.
     */
    private val LAUNCH_RATING_SCREEN = "LAUNCH_RATING_SCREEN"

    /**
     * The last item shown as a popup; the touch listener and the action text read it, and
     * exitPopup leaves it set until the next showMenuPopup overwrites it.
     */
    private var currentPopup: MenuItem? = null
    private var buttonClickedListener: View.OnClickListener? = null

    private lateinit var settings : Settings
    private lateinit var exitPopupButton : View
    private lateinit var blackOverlay : View
    private var mainActionButton : TextView? = null

    private lateinit var newAgeGateBoss : NewAgeGateBoss
    /**
     * Runs when the age gate succeeds. It starts as a no-op, so passing the gate shown at start
     * does nothing. Only the RATE branch of onMainAction arms it to open the store.
     */
    private var doAfterAgeGatePassed : () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        settings = Settings( this )

        setContentView(R.layout.menu_screen)

        blackOverlay = findViewById<FrameLayout>(R.id.menu__black_overlay)
        blackOverlay.visibility = View.GONE

        newAgeGateBoss = createNewAgeGateBoss()
        // When launched with the rating extra set to true, the RATE popup opens at once and the
        // opening age gate is skipped; the gate appears later only if the user triggers the rating
        // action.
        if ( intent.hasExtra(LAUNCH_RATING_SCREEN ) &&
                intent.getBooleanExtra( LAUNCH_RATING_SCREEN , false ) ) {
            settings.setFlag_userWasSentToRateActivity()
            showMenuPopup( RATE )
            newAgeGateBoss.hide()
        } else {
            newAgeGateBoss.show()
        }

        val rateButton = findViewById<View>( R.id.rateButton )
        // The rate button shows only when the global flag allows it and the TRIP004 episode has
        // been touched; after a reset it stays hidden until that episode is played again.
        if ( !AppGlobalFlags.shouldSendUserToRateActivity() ||
                false == hasUserPlayedABit() ) {
            rateButton.visibility = View.GONE
        } else {
            rateButton.visibility = View.VISIBLE
        }

        val notificationsButton = findViewById<View>( R.id.notificationsButton )
        val isNotificationButtonVisible = DateConstraintHelper( this ).isDateConstraintActive
        if ( isNotificationButtonVisible ) {
            notificationsButton.visibility = View.VISIBLE
        } else {
            notificationsButton.visibility = View.GONE
        }

        // Badges and email appear together only when badges are enabled and monetization is FREE;
        // both other cases hide them. Email can still be hidden afterwards by
        // maybeHideSharingItems.
        if ( AppGlobalFlags.ARE_SUPPORTER_BADGES_DISABLED ) {
            findViewById<Button>(R.id.badgesButton).visibility = View.GONE
            findViewById<Button>(R.id.emailButton).visibility = View.GONE
        } else if ( AppGlobalFlags.monetizationType == MonetizationType.FREE ) {
            findViewById<Button>(R.id.badgesButton).visibility = View.VISIBLE
            findViewById<Button>(R.id.emailButton).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.badgesButton).visibility = View.GONE
            findViewById<Button>(R.id.emailButton).visibility = View.GONE
        }

        // BADGES opens the purchases screen instead of a popup; every other item goes to
        // showMenuPopup, which handles PRIVACY and MORE_APPS itself without showing the popup.
        buttonClickedListener = View.OnClickListener { view ->
                val item = MenuItem.findEnum( view.getId() )
                when ( item ) {
                    BADGES -> onSupportClicked()
                    else -> showMenuPopup( item )
                }
        }

        for ( i in MenuItem.values() ) {
            findViewById<View>( i.buttonViewId ).setOnClickListener( buttonClickedListener )
        }

        // Replaces the shared listener that the loop above attached, so NOTIFICATIONS and
        // LANGUAGES open their dialogs and never reach showMenuPopup; these two assignments must
        // stay after the loop.
        findViewById<View>( MenuItem.NOTIFICATIONS.buttonViewId ).setOnClickListener {
            _ -> showNotificationSettingsDialog()
        }

        findViewById<View>( MenuItem.LANGUAGES.buttonViewId ).setOnClickListener {
            _ -> showLanguagesSettingsDialog()
        }

        isBackButtonLocked = false;

        // Consumes every touch on the popup background; a press anywhere on it triggers the
        // current popup's main action, except the reset, which only its action text runs.
        findViewById<RelativeLayout>(R.id.popupRootView).setOnTouchListener {
                _, event ->
                val currentMenuItem = currentPopup
                // Only ACTION_DOWN triggers the action, so one press-and-release runs it once and
                // not again on MOVE or UP.
                if ( event.action == MotionEvent.ACTION_DOWN && null != currentMenuItem && RESET != currentMenuItem ) {
                    onMainAction(currentMenuItem)
                }
                true
        }
        exitPopupButton = findViewById<ImageView>(R.id.exitPopup)
        exitPopupButton.setOnClickListener { _ ->
            exitPopup()
        }

        // The action text is underlined, and its click runs the main action for every item,
        // including RESET, which the background press skips.
        var popButtonView = findViewById<TextView>( R.id.popButtonTextView)
        if ( null != popButtonView ) {
            popButtonView.setPaintFlags(popButtonView.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
            popButtonView.setOnClickListener { _ ->
                val currentMenuItem = currentPopup
                if (null != currentMenuItem)
                    onMainAction(currentMenuItem)
            }
            mainActionButton = popButtonView
        }

        // Must run after the listener loop: it clears EMAIL's listener, which the loop would
        // otherwise attach again.
        maybeHideSharingItems()
    }

    /**
     * Collects the nine digit buttons, the four typed-digit views and the four digit-to-type
     * views, keyed by Digit and FourItems, and hands them with the close button to NewAgeGateBoss.
     * Success runs the pending action, and Failure closes the screen.
     */
    private fun createNewAgeGateBoss() : NewAgeGateBoss {
        val rootView = findViewById<RelativeLayout>( R.id.newAgeGate__rootView)
        val digitButtons = mapOf(
            Digit._1 to findViewById<Button>( R.id.newAgeGate__button1),
            Digit._2 to findViewById<Button>( R.id.newAgeGate__button2),
            Digit._3 to findViewById<Button>( R.id.newAgeGate__button3),
            Digit._4 to findViewById<Button>( R.id.newAgeGate__button4),
            Digit._5 to findViewById<Button>( R.id.newAgeGate__button5),
            Digit._6 to findViewById<Button>( R.id.newAgeGate__button6),
            Digit._7 to findViewById<Button>( R.id.newAgeGate__button7),
            Digit._8 to findViewById<Button>( R.id.newAgeGate__button8),
            Digit._9 to findViewById<Button>( R.id.newAgeGate__button9)
        )
        val typedDigits = SafeEnumMap(
            listOf(
                findViewById<TextView>(R.id.newAgeGate__typedDigit_1),
                findViewById<TextView>(R.id.newAgeGate__typedDigit_2),
                findViewById<TextView>(R.id.newAgeGate__typedDigit_3),
                findViewById<TextView>(R.id.newAgeGate__typedDigit_4)
            ),
            FourItems.values()
        )
        val widgetsToDigitToType = SafeEnumMap(
            listOf(
                findViewById<TextView>( R.id.newAgeGate__digitToType_1),
                findViewById<TextView>( R.id.newAgeGate__digitToType_2),
                findViewById<TextView>( R.id.newAgeGate__digitToType_3),
                findViewById<TextView>( R.id.newAgeGate__digitToType_4)
            ),
            FourItems.values()
        )
        val exitPopupButton = findViewById<ImageView>( R.id.newAgeGate__exitPopup )

        val onFinalResult = { result : NewAgeGateBoss.Result ->
            when ( result ) {
                NewAgeGateBoss.Result.Success -> maybeSendUserToRatingScreen()
                NewAgeGateBoss.Result.Failure -> onUserAbortedTheAgeGate()
            }
        }

        return NewAgeGateBoss(rootView, digitButtons, typedDigits, widgetsToDigitToType, exitPopupButton, onFinalResult )
    }

    /**
     * The success path; the closure it runs opens the store only if RATE's main action armed it,
     * and otherwise does nothing.
     */
    private fun maybeSendUserToRatingScreen() {
        doAfterAgeGatePassed()
    }

    /**
     * Shows the black overlay over the screen, then finishes 20 ms later through a post on the
     * root view; if the root view is null, nothing happens and the activity stays open.
     */
    private fun onUserAbortedTheAgeGate() {
        val rootView = findViewById<View>(android.R.id.content).rootView
        if ( null != rootView ) {
            blackOverlay.visibility = View.VISIBLE
            rootView.postDelayed({ finish() }, 20)
        }
    }

    private fun showLanguagesSettingsDialog() {
        // Passes restartApp as the callback given to the language dialog.
        LanguageSettingBoss( this ).showTheDialog { this.restartApp() }
    }

    private fun maybeHideSharingItems() {
        val ageChecker =
                AgeChecker(this)
        // If AgeChecker does not report the user as older than 13, EMAIL is hidden and its click
        // and touch listeners are removed, so it cannot fire even if something makes it visible
        // again.
        if ( false == ageChecker.isUserOlderThan13Years() ) {
            val itemsToHide = arrayOf(MenuItem.EMAIL)
            for ( i in itemsToHide ) {
                val btn = findViewById<View>(i.buttonViewId)
                btn.visibility = View.GONE
                btn.setOnClickListener( null )
                btn.setOnTouchListener( null )
            }
        }
    }

    private fun showNotificationSettingsDialog() {
        NotificationSettingBoss(this).showTheDialog()
    }

    private fun hasUserPlayedABit() : Boolean {
        // True once the TRIP004 episode has left UNTOUCHED; the !! throws a NullPointerException
        // if the episode map has no TRIP004 entry.
        return !DoorsTable(this).getEpisodes()[Episode.Id.TRIP004]!!.stateIs(Episode.State.UNTOUCHED)
    }

    /**
     * Back closes a visible popup first. INVISIBLE, which is left after a main action, and GONE
     * both count as closed, so the press then leaves the activity.
     */
    override fun onBackPressed() {
        val rootView = findViewById<RelativeLayout>(R.id.popupRootView)
        if ( null != rootView && View.VISIBLE == rootView.visibility ) {
            exitPopup()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Records the item as currentPopup before filling the texts and logging the screen view under
     * "MenuActivity/<item name>", so a later press or action-text tap acts on this item.
     */
    protected fun showMenuPopup( item : MenuItem ) {
        when ( item ) {
            PRIVACY -> PrivacyPolicyHelper(this).sendUserToPrivacyPolicy()
            MORE_APPS -> PromoUtils.openMarketForMoreApps( this )
            else -> {
                currentPopup = item
                setPopupStrings(item)
                MetricsActivity.logScreenView(("MenuActivity/${item.name}"))
                val rootView = findViewById<RelativeLayout>(R.id.popupRootView)
                if ( null != rootView )
                    rootView.visibility = View.VISIBLE
            }
        }
    }

    private fun setPopupStrings( item : MenuItem ) {
        val title = findViewById<TextView>(R.id.popTitleTextView)
        val body = findViewById<TextView>(R.id.popBodyTextView)
        val button = findViewById<TextView>(R.id.popButtonTextView)

        // PRIVACY, LANGUAGES and MORE_APPS have no branch and leave the previous texts in place;
        // NOTIFICATIONS uses the twitter strings, and BADGES uses the reset strings.
        when ( item ) {
            ABOUT -> {
                title.setText(R.string.about_title)
                body.setText(R.string.about_text)
                button.setText(R.string.about_button)
            }
            NOTIFICATIONS -> {
                title.setText( R.string.twitter_title )
                body.setText( R.string.twitter_text )
                button.setText( R.string.twitter_button )
            }
            RESET -> setTextForResetPopup(title, body, button)
            RATE -> setTextForRatingPopup(title, body, button)
            CONTACT -> {
                title.setText(R.string.contact_title)
                body.setText(R.string.contact_text)
                button.setText(R.string.contact_button)
            }
            EMAIL -> {
                title.setText( R.string.email_title )
                body.setText( R.string.email_text )
                button.setText( R.string.email_button )
            }
            BADGES -> {
                title.setText( R.string.reset_title )
                body.setText( R.string.reset_text )
                button.setText( R.string.reset_button )
            }
            else -> {}
        }

    }

    /**
     * The reset popup always uses the not_daily body text, while the title and button match the
     * other reset strings.
     */
    private fun setTextForResetPopup(titleView: TextView, bodyView: TextView,
                                     buttonView: TextView) {
        titleView.setText(R.string.reset_title)
        buttonView.setText(R.string.reset_button)

        bodyView.setText(R.string.reset_text__not_daily)
    }

    private fun setTextForRatingPopup(titleView: TextView, bodyView: TextView,
                                      buttonView: TextView ) {
        // Only GOOGLE_PLAY and KINDLE have rating texts; any other platform throws a
        // RuntimeException whenever the RATE popup opens.
        if ( TargetPlatform.GOOGLE_PLAY == AppGlobalFlags.currentTargetPlatform ) {
            titleView.setText(R.string.rate_title)
            bodyView.setText(R.string.rate_text)
            buttonView.setText(R.string.rate_button)
        } else if ( TargetPlatform.KINDLE == AppGlobalFlags.currentTargetPlatform ) {
            titleView.setText(R.string.rate_title__kindle)
            bodyView.setText(R.string.rate_text__kindle)
            buttonView.setText(R.string.rate_button__kindle)
        } else {
            throw RuntimeException( "Unhandled targetPlatform:" +
                    AppGlobalFlags.currentTargetPlatform.toString() )
        }
    }

    /**
     * Disarms any pending age-gate action first, so after this method only the RATE branch leaves
     * one armed. Each branch logs its event and acts, and then the popup is hidden.
     */
    private fun onMainAction( currentMenuItem: MenuItem ) {
        doAfterAgeGatePassed = {}

        when ( currentMenuItem ) {
            CONTACT, ABOUT -> {
                MetricsActivity.logEventWithOneParam(
                        MetricsActivity.Event.MENU_ACTIVITY,
                        "emailToCreators",
                        "")
                val supporterType = settings.supporterType
                PromoUtils.sendEmailToCreators(this, supporterType)
            }
            RESET -> {
                MetricsActivity.logEventWithOneParam(
                        MetricsActivity.Event.MENU_ACTIVITY,
                        "resetCalendar",
                        "" )
                resetDoorData() }
            RATE -> {
                // For example, a tap on the RATE action text shows the gate and arms the store
                // launch; Success then calls maybeSendUserToRatingScreen, which opens the market,
                // and Failure closes the menu instead.
                newAgeGateBoss.show()
                doAfterAgeGatePassed = {
                    PromoUtils.openMarketForThisApp( this )
                }
            }
            EMAIL -> {
                MetricsActivity.logEventWithOneParam(
                        MetricsActivity.Event.MENU_ACTIVITY,
                        "sendEmailToFriends",
                        "" )
                PromoUtils.sendEmailToFriends(this)
            }
            // None of these becomes currentPopup through onCreate's listeners: BADGES goes to
            // onSupportClicked, NOTIFICATIONS and LANGUAGES go to their dialogs, and PRIVACY opens
            // the policy inside showMenuPopup.
            BADGES,
            NOTIFICATIONS,
            LANGUAGES,
            PRIVACY -> throw Exception( "No action for popup '" + currentMenuItem + "'." )
            MORE_APPS -> PromoUtils.openMarketForMoreApps( this )
        }

        // Uses INVISIBLE, while exitPopup uses GONE; onBackPressed treats both as closed. For
        // RESET, the activity has already called finish by this point.
        val rootView = findViewById<RelativeLayout>(R.id.popupRootView)
        if ( null != rootView )
            rootView.visibility = View.INVISIBLE
    }

    /**
     * Builds the Play Store details URL from the package name; it throws
     * UnsupportedOperationException on any other platform and an Exception if the package name is
     * null.
     */
    private fun getUrlToAppInMarket(): String {
        if ( AppGlobalFlags.currentTargetPlatform != TargetPlatform.GOOGLE_PLAY )
            throw UnsupportedOperationException( "Undefined url for non-Google play target platform!" )

        val context = applicationContext
        val appPackageName = context.packageName ?: throw Exception("Unable to get package name for app.")

        return "https://play.google.com/store/apps/details?id=" + appPackageName
    }

    /**
     * Sets every stored episode back to UNTOUCHED, saving each one, and moves the journey start to
     * today before restarting, so RootActivity starts over from a clean state.
     */
    private fun resetDoorData() {
        val doorsTable = DoorsTable(this)
        for ( door in doorsTable.getEpisodes().values ) {
            door.state = Episode.State.UNTOUCHED
            doorsTable.update(door)
        }

        settings.resetJourneyStartToToday()
        
        restartApp()
    }

    /**
     * Sets the reset flags on BarnyardActivity and JourneyActivity, finishes this screen, and 500
     * ms later starts RootActivity through a Handler bound to the calling thread's looper.
     */
    private fun restartApp() {
        BarnyardActivity.wasJustReset = true
        JourneyActivity.setWasJustReset( true )
        finish()
        Handler().postDelayed(
                {
                    val intent = Intent( getApplicationContext(), RootActivity::class.java)
                    startActivity(intent)
                },
                500 )
    }

    /**
     * Logs the event and opens the purchases screen with a null second argument; no popup is
     * involved.
     */
    private fun onSupportClicked() {
        MetricsActivity.logEventWithOneParam(
                MetricsActivity.Event.MENU_ACTIVITY,
                "launchSupporterBadgesScreen",
                "" )
        PurchasesActivity.launch( this, null )
    }

    /**
     * Hides the popup with GONE and leaves currentPopup as it is; the visibility check skips the
     * write when the popup is already GONE.
     */
    protected fun exitPopup() {
        val rootView = findViewById<RelativeLayout>(R.id.popupRootView)
        if ( null != rootView &&
                View.GONE != rootView.visibility ) {
            rootView.visibility = View.GONE
        }
    }

    companion object {

        /**
         * Puts the extra, set to true, only when a key is given, so a plain launch carries no
         * extra and onCreate shows the age gate.
         */
        private fun launchActivity( activity : AppCompatActivity, extraKey: String? ) {
            val intent = Intent( activity, MenuActivity::class.java )
            if ( null != extraKey )
                intent.putExtra( extraKey, true )
            activity.startActivity( intent )
        }

        fun launch( activity : AppCompatActivity ) {
            launchActivity(activity, null)
        }

        /**
         * The key must match LAUNCH_RATING_SCREEN in the activity, so the new screen opens the
         * RATE popup and skips the opening age gate.
         */
        fun launchAndShowRatingMessage( activity : AppCompatActivity ) {
            launchActivity(activity, "LAUNCH_RATING_SCREEN")
        }
    }
}
