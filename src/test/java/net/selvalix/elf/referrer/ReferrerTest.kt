/*
 * Drives the referrer path in Robolectric: an install-referrer broadcast must start
 * ReferralTrackerService with the referrer under ReferrerReceiver.REFERRER, and that service,
 * built from the started intent, must stop itself. Broadcasts and service work run only when
 * loopers are idled, so each send is followed by an idle before any check.
 */
package net.selvalix.elf.referrer

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ReferrerTest {

    @Test
    fun installReferrerBroadcastIsHandedToTheTrackerService() {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=shop"))
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(app).nextStartedService
        assertEquals(ReferralTrackerService::class.java.name, started.component!!.className)
        assertEquals("utm_source=shop", started.getStringExtra(ReferrerReceiver.REFERRER))

        // Start id 7 lets the later check show that stopSelf was called with this command's id.
        val service = Robolectric.buildService(ReferralTrackerService::class.java, started).create().startCommand(0, 7).get()
        // The service's work runs on loopers other than the main one; idling those lets it finish
        // and stop.
        ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() }.forEach { shadowOf(it).idle() }
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(7, shadowOf(service).stopSelfId)
    }

    @Test
    fun aReferrerBroadcastWithoutExtrasIsIgnored() {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER"))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedService)
    }
}
