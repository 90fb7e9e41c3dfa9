/*
 * Logs an install referral off the main thread: the referrer extra set by ReferrerReceiver and the
 * intent's data string, passed through StringUtils.abbreviate with a 250 limit, are each sent as a
 * REFERRAL event.
 */
package net.selvalix.elf.referrer

import android.app.IntentService
import android.content.Intent
import net.selvalix.common.StringUtils
import net.selvalix.elf.main.MetricsActivity

class ReferralTrackerService : IntentService("RTS") {
    protected override fun onHandleIntent(intent: Intent) {
        try {
            val referrer = intent.getStringExtra(ReferrerReceiver.REFERRER)
            val intentData = StringUtils.abbreviate(intent.dataString, 250)
            // The session is started before either event is logged, and any exception from here on
            // is only printed.
            MetricsActivity.startSession(applicationContext)
            MetricsActivity.logEventWithOneParam(
                MetricsActivity.Event.REFERRAL,
                "referrer",
                referrer.toString()
            )
            MetricsActivity.logEventWithOneParam(
                MetricsActivity.Event.REFERRAL,
                "intentData",
                intentData
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }
}
