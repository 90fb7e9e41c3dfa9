package net.selvalix.elf.referrer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ReferrerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val extras = intent.getExtras()
        // A broadcast without extras carries no referrer, so it is ignored.
        if (extras == null) {
            return
        }

        // Start the tracker service.
        val i = Intent(context, ReferralTrackerService::class.java)
        // Only the "referrer" string extra is forwarded; other extras are dropped.
        i.putExtra(REFERRER, extras.getString("referrer"))
        // Copy the data received in the Intent so that the tracker service can log it.
        i.setData(intent.getData())
        // The logging runs in ReferralTrackerService, off this receiver.
        context.startService(i)
    }

    companion object {
        const val REFERRER = "REFERRER"
    }
}
