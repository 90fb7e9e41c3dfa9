/*
 * Persists per-install app state in a private preferences store opened by PrefsHelper: a user
 * UUID, launch and usage timestamps, counters, flags, teaser bookkeeping, supporter type, language
 * override and birthdate. Each accessor reads or writes one key from the companion object, so
 * values survive restarts, and renaming a key leaves its old value unreachable.
 * getUserUuidAndMaybeStoreItAndDoOtherFirstTimeStuff has to run before getUserCode and
 * journeyStartDate, because it creates the UUID and the journey start that they read. Structured
 * values are stored as strings: Gson JSON for the teaser app set and YearAndMonthAndDay.encode for
 * the birthdate.
 */
package net.selvalix.elf.main

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import java.util.Calendar
import java.util.EnumSet
import java.util.Locale
import java.util.UUID
import kotlin.reflect.KClass
import net.selvalix.common.DateUtils
import net.selvalix.common.PrefsHelper
import net.selvalix.common.agegateactivity.YearAndMonthAndDay
import net.selvalix.farm.TeaserController.TeaserKind
import net.selvalix.inapppurchases.SupporterType

/**
 * The simple name of this class is the log tag used by every logging helper below.
 */
val settings: KClass<ScreenHelper> = ScreenHelper::class

/**
 * The message is passed as a lambda, but each helper invokes it unconditionally, so every call
 * still builds its string.
 */
@Suppress("unused")
private inline fun logDebug(text: () -> String) {
    Log.d(settings.java.simpleName, text())
}

private inline fun logInfo(text: () -> String) {
    Log.i(settings.java.simpleName, text())
}

@Suppress("unused")
private inline fun logWarning(text: () -> String) {
    Log.w(settings.java.simpleName, text())
}

@Suppress("unused")
private inline fun logError(text: () -> String) {
    Log.e(settings.java.simpleName, text())
}

/**
 * todo: consider separation of concerns, i.e. app settings vs device, hardware and android os specific thinks
 */
@Suppress("MemberVisibilityCanBePrivate")
@Deprecated("inject this via DI!")
class Settings(context: Context) {
    /**
     * This is the single store for every key in the companion object; PREFERENCES_ID names it and
     * MODE_PRIVATE keeps it to this app.
     */
    private val prefsHelper: PrefsHelper = PrefsHelper(context, PREFERENCES_ID, Context.MODE_PRIVATE)

    /**
     * FIRST install date is journey start date, the app might be deinstalled and reinstalled.
     */
    @Synchronized
    fun getUserUuidAndMaybeStoreItAndDoOtherFirstTimeStuff(
        listener: OnVeryFirstLaunchListener?
    ): UUID {
        // The random UUID is stored in the application settings.
        val uuidString = prefsHelper.getString(KEY_UUID, null)
        // No stored UUID means this is the first launch of this install, so the method creates the
        // identity, records the first launch time and settles the journey start, all inside the
        // synchronized method so that two callers cannot create two UUIDs.
        if (uuidString == null) {
            val uuid: UUID = UUID.randomUUID()
            prefsHelper.setString(KEY_UUID, uuid.toString())

            // Store the first launch time.
            prefsHelper.saveLong(
                KEY_APP_FIRST_LAUNCH_ZEITPUNKT,
                System.currentTimeMillis()
            )
            val helperForCopySafeJourneyStartDate = StoreFirstInstallDateOnDeviceHelper()
            val timeWeAlreadyTrackedAnApplicationActivationEventButNotThisTime: Long
            // If the device helper returns an earlier start, its millis become the journey start;
            // otherwise the current time is used and a Calendar for now is passed to the helper's
            // maybeWriteNewJourneyStartDate.
            val journeyStartDateCandidate =
                helperForCopySafeJourneyStartDate.getPreviousJourneyStartDate()
            timeWeAlreadyTrackedAnApplicationActivationEventButNotThisTime =
                if (journeyStartDateCandidate != null) {
                    journeyStartDateCandidate.timeInMillis
                } else {
                    val nowMillis = System.currentTimeMillis()
                    val nowCal = Calendar.getInstance()
                    helperForCopySafeJourneyStartDate.maybeWriteNewJourneyStartDate(nowCal)
                    nowMillis
                }
            prefsHelper.saveLong(
                KEY_JOURNEY_STARTED_ZEITPUNKT,
                timeWeAlreadyTrackedAnApplicationActivationEventButNotThisTime
            )
            // The listener is called only on this branch, so at most once per stored UUID.
            listener?.onFirstLaunchEver()
            return uuid
        } else {
            // On later launches a missing journey start is first replaced with a fixed past date,
            // and then the stored start is passed to the device helper.
            maybeInitializeJourneyStart()
            val calCandidate = journeyStartDate
            StoreFirstInstallDateOnDeviceHelper()
                .maybeWriteNewJourneyStartDate(calCandidate)
            return UUID.fromString(uuidString)
        }
    }

    /**
     * Requires the UUID to have been stored by the first-launch method; with no value,
     * UUID.fromString receives null and throws.
     */
    fun getUserCode(): String {
        val uuidString = prefsHelper.getString(KEY_UUID, null)
        val uuid = UUID.fromString(uuidString)
        return toUserCode(uuid)
    }

    /**
     * Writes only when the journey key still reads 0, which happens for installs that have a UUID
     * but no journey start; existing starts are never overwritten here.
     */
    private fun maybeInitializeJourneyStart() {
        run {
            // We set a journey start date manually to an arbitrary, fixed date in the past.
            val existingJourneyStartDate = prefsHelper.getLong(KEY_JOURNEY_STARTED_ZEITPUNKT, 0)
            if (existingJourneyStartDate == 0L) {
                val hardcodedFinalCal = Calendar.getInstance()
                hardcodedFinalCal[Calendar.YEAR] = 2020
                hardcodedFinalCal[Calendar.MONTH] = Calendar.MARCH
                hardcodedFinalCal[Calendar.DATE] = 1
                hardcodedFinalCal[Calendar.MINUTE] = 0
                hardcodedFinalCal[Calendar.SECOND] = 0
                hardcodedFinalCal[Calendar.MILLISECOND] = 1
                val hardcodedFinalCalIn_millis = hardcodedFinalCal.timeInMillis
                prefsHelper.saveLong(
                    KEY_JOURNEY_STARTED_ZEITPUNKT,
                    hardcodedFinalCalIn_millis
                )
            }
        }
    }

    /**
     * Shifts the previous last-launch time into the prior slot before stamping now; for launches
     * at t1 and then t2, prior becomes t1 and last becomes t2, and the first ever call stores 0 as
     * prior.
     */
    fun storeLastUsageTime() {
        val timeFromTwoRunsInThePast = prefsHelper.getLong(KEY_APP_LAST_LAUNCH_ZEITPUNKT, 0)
        prefsHelper.saveLong(
            KEY_APP_PRIOR_TO_LAST_LAUNCH_ZEITPUNKT,
            timeFromTwoRunsInThePast
        )
        prefsHelper.saveLong(
            KEY_APP_LAST_LAUNCH_ZEITPUNKT,
            System.currentTimeMillis()
        )
    }

    //todo: kill this asap
    val lastUsageTime: Long
        get() = prefsHelper.getLong(KEY_APP_LAST_LAUNCH_ZEITPUNKT, 0)

    /**
     * This flag only moves from false to true, through setFlag_userWasSentToRateActivity; nothing
     * in this class clears it.
     */
    val flag_userWasForwardedToRateScreen: Boolean
        get() =
            prefsHelper.getBoolean(KEY_USER_WAS_SENT_TO_RATE_ACTIVITY, false)

    fun setFlag_userWasSentToRateActivity() {
        prefsHelper.saveBoolean(KEY_USER_WAS_SENT_TO_RATE_ACTIVITY, true)
    }

    /**
     * @return the incremented usage counter.
     */
    fun incUsageCounter(): Int {
        // Read, add one, write back; a fresh install goes from 0 to 1 and returns 1.
        val usageCounter = prefsHelper.getInt(KEY_USAGE_COUNTER, 0) + 1
        prefsHelper.saveInt(KEY_USAGE_COUNTER, usageCounter)
        return usageCounter
    }

    val usageCounter: Int
        get() = prefsHelper.getInt(KEY_USAGE_COUNTER, 0)

    /**
     * Reads null when nothing is stored; the setter stores whatever string it is given.
     */
    var remoteCommand: String?
        get() = prefsHelper.getString(KEY_REMOTE_COMMAND, null)
        set(strCommand) {
            prefsHelper.saveString(KEY_REMOTE_COMMAND, strCommand)
        }

    fun storeLastDownloadRequestTime() {
        prefsHelper.saveLong(
            KEY_APP_LAST_REMOTE_SETTINGS_DOWNLOAD_REQUEST,
            System.currentTimeMillis()
        )
    }

    /**
     * Reads 0 when no download request has been recorded; lastInterstitialTime and
     * getLastTimeATeaserWasShown use the same default.
     */
    val lastRemoteSettingsDowloadRequestTime: Long
        get() = prefsHelper.getLong(KEY_APP_LAST_REMOTE_SETTINGS_DOWNLOAD_REQUEST, 0)

    fun storeLastInterstitialTime() {
        prefsHelper.saveLong(
            KEY_APP_LAST_INTERSTITIAL_TIME,
            System.currentTimeMillis()
        )
    }

    val lastInterstitialTime: Long
        get() = prefsHelper.getLong(KEY_APP_LAST_INTERSTITIAL_TIME, 0)

    fun storeLastTimeATeaserWasShown() {
        prefsHelper.saveLong(
            KEY__LAST_TEASER_SHOWN_ZEITPUNKT,
            System.currentTimeMillis()
        )
    }

    fun getLastTimeATeaserWasShown(): Long {
        return prefsHelper.getLong(KEY__LAST_TEASER_SHOWN_ZEITPUNKT, 0)
    }


    /**
     * Each TeaserKind has its own counter key built by KEY__TEASER_WAS_SHOWN_COUNT_FOR_; it reads
     * 0 until the first increment.
     */
    fun getTimesATeaserWasVisited(teaserKind: TeaserKind): Int {
        val key = KEY__TEASER_WAS_SHOWN_COUNT_FOR_(teaserKind)
        return prefsHelper.getInt(key, 0)
    }

    /**
     * Read, add one, write back on the per-kind key; a stored 2 becomes 3.
     */
    fun incrementTimesATeaserWasShown(teaserKind: TeaserKind) {
        val key = KEY__TEASER_WAS_SHOWN_COUNT_FOR_(teaserKind)
        val current = prefsHelper.getInt(key, 0)
        val currentPlusOne = current + 1
        prefsHelper.saveInt(key, currentPlusOne)
    }

    /**
     * While ARE_SUPPORTER_BADGES_DISABLED is set, the getter ignores the stored value, but the
     * setter still writes the enum name, so the stored value reappears once the flag is cleared.
     */
    var supporterType: SupporterType
        get() = if (AppGlobalFlags.ARE_SUPPORTER_BADGES_DISABLED) {
            SupporterType.NOT_A_SUPPORTER
        } else {
            val string =
                prefsHelper.getString(KEY_SUPPORTER_TYPE, null)
            SupporterType.from(string)
        }
        set(type) {
            prefsHelper.saveString(
                KEY_SUPPORTER_TYPE,
                type.name
            )
        }
    /**
     * Converts the stored millis into a fresh Calendar on every read, so callers may modify the
     * result without touching stored state.
     */
    val journeyStartDate: Calendar
        get() {
            var calendar: Calendar
            val journeyStart =
                prefsHelper.getLong(KEY_JOURNEY_STARTED_ZEITPUNKT, 0)
            calendar = if (journeyStart == 0L) {
                // We probably return a wrong value, since maybeInitializeJourneyStart should have been called in
                // getUserUuid... anyhow. so this is a fallback.
                Calendar.getInstance()
            } else {
                val c = Calendar.getInstance()
                c.timeInMillis = journeyStart
                c
            }
            return calendar
        }

    /**
     * Writes the same midnight value both to the preferences and to the device helper, so the two
     * copies agree.
     */
    fun resetJourneyStartToToday() {
        // Resets the journey start to today's midnight.
        val todayNow = Calendar.getInstance()
        DateUtils.setToMidnight(todayNow)
        prefsHelper.saveLong(KEY_JOURNEY_STARTED_ZEITPUNKT, todayNow.timeInMillis)
        val helperForCopySafeJourneyStartDate = StoreFirstInstallDateOnDeviceHelper()
        helperForCopySafeJourneyStartDate.maybeWriteNewJourneyStartDate(todayNow)
    }

    /**
     * Falls back to the current time when no first launch has been recorded, so the result is
     * never 0.
     */
    val firstLaunchZeitpunkt: Long
        get() = prefsHelper.getLong(KEY_APP_FIRST_LAUNCH_ZEITPUNKT, System.currentTimeMillis())

    /**
     * @param pipeSeparatedString being null will set to null
     */
    public fun storePickedEggs(pipeSeparatedString: String?) {
        // The pipe-separated string is stored exactly as given; getPickedEggs returns it
        // unchanged, or null.
        prefsHelper.setString(KEY_PICKED_EASTER_EGGS, pipeSeparatedString)
    }

    fun getPickedEggs(): String? {
        return prefsHelper.getString(KEY_PICKED_EASTER_EGGS, null)
    }

    /**
     * Notifications are allowed by default until setFlag_allowNotifications(false) is called.
     */
    fun getFlag_allowNotifications(): Boolean {
        return prefsHelper.getBoolean(KEY_ALLOW_NOTIFICATIONS, true)
    }

    fun setFlag_allowNotifications(newValue: Boolean) {
        prefsHelper.saveBoolean(KEY_ALLOW_NOTIFICATIONS, newValue)
    }

    fun getLanguageOverride(): String? {
        return prefsHelper.getString(KEY_LANGUAGE_OVERRIDE, null)
    }

    fun storeLanguageOverride(languageOverride: String?) {
        prefsHelper.setString(KEY_LANGUAGE_OVERRIDE, languageOverride)
    }

    fun setUserBirthdate(birthdate: YearAndMonthAndDay) {
        logInfo { "setUserBirthdate= " + birthdate.encode() }

        prefsHelper.setString(KEY__USER_BIRTHDATE, birthdate.encode())
    }

    /**
     * Returns null both when no birthdate is stored and when decoding the stored string throws.
     */
    fun getUserBirthdate(): YearAndMonthAndDay? {
        logInfo { "userBirthdate: " }
        var birthdate: YearAndMonthAndDay? = null
        val dateString =
            prefsHelper.getString(KEY__USER_BIRTHDATE, null)
        logInfo { "dateString= $dateString" }
        if (dateString != null) {
            try {
                birthdate = YearAndMonthAndDay.decode(dateString)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return birthdate
    }

    /**
     * Stores each kind's toString as an element of a JSON string array.
     */
    fun storeSetOfInstalledApps(installedApps: EnumSet<TeaserKind>) {
        val stringList: MutableList<String> = ArrayList()
        for (teaser in installedApps) {
            stringList.add(teaser.toString())
        }
        val jsonString = Gson().toJson(stringList)
        prefsHelper.saveString(KEY_LIST_OF_INSTALLED_APPS_FOR_TEASERS, jsonString)
    }

    /**
     * Decoding uses TeaserKind.valueOf, so every stored string must equal a constant name; a
     * single unknown entry or malformed JSON makes the whole result an empty set.
     */
    fun getSetOfInstalledApps(): EnumSet<TeaserKind> {
        val firstKey = KEY_LIST_OF_INSTALLED_APPS_FOR_TEASERS
        val s =
            prefsHelper.getString(firstKey, null)
        var set: EnumSet<TeaserKind>
        if (s != null) {
            try {
                val gson = Gson()
                var stringList: Array<String>
                stringList = gson.fromJson(s, Array<String>::class.java)
                set = EnumSet.noneOf(
                    TeaserKind::class.java
                )
                for (item in stringList) {
                    set.add(TeaserKind.valueOf(item))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                set = EnumSet.noneOf(
                    TeaserKind::class.java
                )
            }
        } else {
            set = EnumSet.noneOf(
                TeaserKind::class.java
            )
        }
        return set
    }

    /**
     * Called from the first-launch branch of getUserUuidAndMaybeStoreItAndDoOtherFirstTimeStuff.
     */
    interface OnVeryFirstLaunchListener {
        fun onFirstLaunchEver()
    }

    companion object {
        /**
         * Changing this name opens a different store, and every previously saved value is lost.
         */
        private const val PREFERENCES_ID = "SCRONE_MAIN_SETTINGS"
        private const val KEY_UUID = "KEY_UUID"
        private const val KEY_APP_FIRST_LAUNCH_ZEITPUNKT = "KEY_APP_FIRST_LAUNCH_ZEITPUNKT"

        private const val KEY_JOURNEY_STARTED_ZEITPUNKT = "KEY_JOURNEY_STARTED_ZEITPUNKT"
        private const val KEY_APP_PRIOR_TO_LAST_LAUNCH_ZEITPUNKT =
            "KEY_APP_PRIOR_TO_LAST_LAUNCH_ZEITPUNKT"
        private const val KEY_APP_LAST_LAUNCH_ZEITPUNKT = "KEY_APP_LAST_LAUNCH_ZEITPUNKT"
        private const val KEY_APP_LAST_REMOTE_SETTINGS_DOWNLOAD_REQUEST =
            "KEY_APP_LAST_REMOTE_SETTINGS_DOWNLOAD_REQUEST"
        private const val KEY_APP_LAST_INTERSTITIAL_TIME = "KEY_APP_LAST_INTERSTITIAL_TIME"
        private const val KEY_ADVENT_TEASER_SHOWN_ZEITPUNKT = "KEY_ADVENT_TEASER_SHOWN_ZEITPUNKT"
        private const val KEY__LAST_TEASER_SHOWN_ZEITPUNKT = "KEY__LAST_TEASER_SHOWN_ZEITPUNKT"

        /**
         * Uppercasing with Locale.US keeps the key the same whatever the device locale is.
         */
        private fun KEY__TEASER_WAS_SHOWN_COUNT_FOR_(app: TeaserKind): String {
            return "KEY__TEASER_WAS_SHOWN_COUNT_FOR_" + app.toString().uppercase(Locale.US)
        }

        const val KEY_USER_WAS_SENT_TO_RATE_ACTIVITY = "KEY_USER_WAS_SENT_TO_RATE_ACTIVITY"

        const val KEY_USER_WAS_SENT_TO_MENU_ACTIVITY = "KEY_USER_WAS_SENT_TO_MENU_ACTIVITY"

        /** Incremented by incUsageCounter */
        private const val KEY_USAGE_COUNTER = "KEY_USAGE_COUNTER"
        const val KEY_REMOTE_COMMAND = "KEY_REMOTE_COMMAND"
        private const val KEY_SUPPORTER_TYPE = "KEY_SUPPORTER_TYPE"
        const val KEY_ALLOW_NOTIFICATIONS = "KEY_ALLOW_NOTIFICATIONS"

        const val KEY_LANGUAGE_OVERRIDE = "KEY_LANGUAGE_OVERRIDE"
        private const val KEY_LIST_OF_INSTALLED_APPS_FOR_TEASERS =
            "KEY_LIST_OF_INSTALLED_APPS_FOR_TEASERS"
        private const val KEY_PICKED_EASTER_EGGS = "KEY_PICKED_EASTER_EGGS"
        private const val KEY__USER_BIRTHDATE = "KEY__USER_BIRTHDATE"

        /**
         * XORs both halves of the UUID into a shorter hex code.
         */
        @JvmStatic
        fun toUserCode(uuid: UUID): String {
            // Long.toHexString drops leading zeros and prints negative numbers as unsigned, so the
            // code has 1 to 16 lowercase hex characters, and a UUID with equal halves yields "0".
            val mostSig = uuid.mostSignificantBits
            val leastSig = uuid.leastSignificantBits
            return java.lang.Long.toHexString(mostSig xor leastSig)
        }
    }
}
