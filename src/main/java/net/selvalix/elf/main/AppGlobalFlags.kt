/*
 * Holds app-wide switches that other classes read: debug and test flags, monetization type, target
 * store platform and feature toggles. The target platform is fixed once, when the object is first
 * initialised.
 */
package net.selvalix.elf.main

import java.util.Locale

internal object AppGlobalFlags {

    const val SELVALIX_SHARE_SERVER = "http://share.studio.example"
    const val URI_SELVALIX = "farmapp://farm.studio.example"

    val APP_IS_BEING_DEBUGGED = false
    private val APP_IS_BEING_TESTED = false

    val ALWAYS_SHOW_TEASERS_NOT_JUST_AFTER_A_FEW_DAYS = false

    val monetizationType = MonetizationType.FREE

    var IS_DATE_CONSTRAINT_DISABLED = true
        private set


    val currentTargetPlatform: TargetPlatform


    val IS_IMAGE_SHARING_ENABLED = false
    var ARE_SUPPORTER_BADGES_DISABLED = true
        private set

    /**
     * Animations are allowed exactly when the test flag is off.
     */
    var ALLOWED_TO_PLAY_ANIMATIONS = !APP_IS_BEING_TESTED
        private set

    init {
        // The platform is KINDLE only if the lower-cased string contains "amazon"; otherwise it is
        // GOOGLE_PLAY.
        if ("".lowercase(Locale.US).contains("amazon")) {
            currentTargetPlatform = TargetPlatform.KINDLE
        } else {
            currentTargetPlatform = TargetPlatform.GOOGLE_PLAY
        }
    }


    /**
     * Depends only on the monetization type; IS_DATE_CONSTRAINT_DISABLED is not consulted here.
     */
    val isDateConstraintActive: Boolean
        get() = monetizationType == MonetizationType.FREE


    fun shouldShowAds(): Boolean {
        return false
    }

    fun shouldSendUserToRateActivity(): Boolean {
        return true
    }

    fun canAppVersionShowSharing(): Boolean {
        return false
    }


    enum class MonetizationType {
        PAID,
        FREE
    }

    enum class TargetPlatform {
        GOOGLE_PLAY,
        KINDLE
    }
}
