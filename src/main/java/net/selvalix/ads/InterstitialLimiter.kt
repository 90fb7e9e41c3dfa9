/*
 * Allows an interstitial once more than an hour has passed since the time Settings stored at the
 * last onInterstitialLaunched, and always while debugging.
 */
package net.selvalix.ads

import net.selvalix.common.DateUtils
import net.selvalix.elf.main.AppGlobalFlags
import net.selvalix.elf.main.Settings

class InterstitialLimiter(private val settings: Settings) {

    fun shouldShowAnInterstitial(): Boolean {
        if (AppGlobalFlags.APP_IS_BEING_DEBUGGED) {
            return true
        }
        return (System.currentTimeMillis() - settings.lastInterstitialTime).toFloat() / DateUtils.HOUR > 1
    }

    fun onInterstitialLaunched() {
        settings.storeLastInterstitialTime()
    }
}
