/*
 * doStartUpStuff passes this helper to Settings as the very-first-launch listener, sets the
 * resulting user code for metrics, stores the last usage time, and logs the incremented usage
 * counter. Settings can call onFirstLaunchEver during that first call.
 */
package net.selvalix.elf.main

/**
 * Runs the start-up bookkeeping and records whether this is the very first launch of the app
 */
internal class FirstStartEverHelper(val settings: Settings) : Settings.OnVeryFirstLaunchListener {

    /**
     * Stays false unless Settings calls onFirstLaunchEver, so wasFirstLaunch() is meaningful only
     * after doStartUpStuff.
     */
    private var wasFirstLaunch = false

    fun doStartUpStuff() {
        val userCode = settings.getUserUuidAndMaybeStoreItAndDoOtherFirstTimeStuff(this)
        val userCodeString = Settings.toUserCode(userCode)
        MetricsActivity.setUserCode(userCodeString)

        settings.storeLastUsageTime()

        val incUsageCounter = settings.incUsageCounter()
        MetricsActivity.logEventWithOneLongParam(MetricsActivity.Event.APP_STARTED, "numberOfTimesAppStarted", "numberOfTimesAppStarted", incUsageCounter.toLong())
    }


    override fun onFirstLaunchEver() {
        MetricsActivity.logEventWithoutParam(MetricsActivity.Event.FIRST_LAUNCH_EVER)

        wasFirstLaunch = true
    }

    fun wasFirstLaunch(): Boolean {
        return wasFirstLaunch
    }
}
