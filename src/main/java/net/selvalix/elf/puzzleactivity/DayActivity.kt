/*
 * Base activity that reads an episode id from the launch intent's data URI and decides, on back
 * press, whether to flag an interstitial ad. onCreate parses doorId and resets the ad flags.
 * onResume starts a ten-second grace period. onBackPressed calls maybeSendUserToInterstitial when
 * the puzzle is finished or the grace period has passed, then calls startFadingOut, which
 * subclasses override. launchAd is only a flag; acting on it is left to subclasses.
 */
package net.selvalix.elf.puzzleactivity

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.main.AppGlobalFlags
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.Settings
import net.selvalix.farm.bedroomactivity.Episode
import net.selvalix.inapppurchases.SupporterType

/**
 * refactor: move this into a helper, and let the activities use this helper.
 */
@Deprecated(message = "refactor: move this into a helper, and let the activities use this helper.")
open class DayActivity: MetricsActivity() {

    /**
     * Null when the intent has no data, or when its scheme-specific part names no Episode.Id
     * constant (valueOf throws and the catch returns null).
     */
    var doorId: Episode.Id? = null
        private set
    @JvmField
    protected var timeOfWhenAppWasResumed: Long = 0
    protected lateinit var settings: Settings
    var wasUserSentToAd = false
    var puzzleWasFinished: Boolean = false
    var launchAd: Boolean = false
    /**
     * Epoch millis after which a back press counts as having stayed long enough.
     */
    private var showAdAfterStayedInActivityUntilAfter: Long = 0

    companion object {
        /**
         * Encodes episodeId as the scheme-specific part of an "akal" URI, which onCreate reads
         * back.
         */
        fun launch(activity: AppCompatActivity, clazz: Class<out AppCompatActivity>, episodeId: String) {
            val puzzleImageIntent = Intent(activity, clazz)
            puzzleImageIntent.data = Uri.fromParts("akal", episodeId, "")
            activity.startActivity(puzzleImageIntent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settings = Settings(this)
        doorId = intent.data?.let {
            try {
                Episode.Id.valueOf(it.schemeSpecificPart)
            } catch (ex: Exception) {
                null
            }
        }
        launchAd = false
        puzzleWasFinished = false
        wasUserSentToAd = false
    }

    /**
     * Sets launchAd to true only the first time the ad conditions hold in this activity instance.
     * wasUserSentToAd stays true, so every later call sets launchAd to false. In debug builds the
     * supporter and progress checks are skipped.
     */
    fun maybeSendUserToInterstitial() {
        val userIsSupporter = settings.supporterType != SupporterType.NOT_A_SUPPORTER

        val priceTiers_allLowAndHighAndUnlimited_allUnlockedNow = hasUserProgressedEnoughToSeeAds(doorId)
        val userShouldSeeAds = !userIsSupporter && priceTiers_allLowAndHighAndUnlimited_allUnlockedNow
        val launchAdNow = (AppGlobalFlags.shouldShowAds() && userShouldSeeAds)

        if ((AppGlobalFlags.APP_IS_BEING_DEBUGGED && AppGlobalFlags.shouldShowAds()) || launchAdNow) {
            if (!wasUserSentToAd) {
                wasUserSentToAd = true
                launchAd = true // toggle switch. user was already sent to ad.
            } else {
                launchAd = false
            }
        } else {
            launchAd = false
        }
    }

    /**
     * Episodes after TRIP004 in enum order always qualify. Earlier ones qualify only once more
     * than 3,600,000 ms have passed since settings.firstLaunchZeitpunkt.
     */
    private fun hasUserProgressedEnoughToSeeAds(episodeId: Episode.Id?): Boolean {
        if (episodeId == null) {
            return false
        }
        if (episodeId.ordinal> Episode.Id.TRIP004.ordinal) {
            return true
        }
        val now = System.currentTimeMillis()
        val userIsInGameForOverAnHour = now- settings.firstLaunchZeitpunkt > (1000*60*60)
        return userIsInGameForOverAnHour
    }

    override fun onResume() {
        super.onResume()

        // AD: Users must not immediately get an ad on startup.
        showAdAfterStayedInActivityUntilAfter = System.currentTimeMillis()+10000
        // Reset on every resume, so the grace period restarts after returning to the activity.
        timeOfWhenAppWasResumed = System.currentTimeMillis()
    }

    override fun onBackPressed() {
        // True once more than 10 s have passed since the last onResume.
        val userWasInActivityForOverTenSecondsUntilLeft = showAdAfterStayedInActivityUntilAfter < System.currentTimeMillis()

        // AD-TRIGGER: Full-screen popup ad code.
        val fullScreenAd = (puzzleWasFinished || userWasInActivityForOverTenSecondsUntilLeft)
        if (fullScreenAd) {
            maybeSendUserToInterstitial()
        }
        // super.onBackPressed is not called, so leaving the activity depends on startFadingOut.
        startFadingOut(); // animiert ausblenden.
    }

    /**
     * Does nothing by default; subclasses must override it to finish.
     */
    open fun startFadingOut() {}
}
