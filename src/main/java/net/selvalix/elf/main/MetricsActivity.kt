/*
 * Base activity that keeps the screen on for the first minute after creation and locks the back
 * button by default. The companion holds the static metrics entry points. Only setUserCode has an
 * effect there, storing the code; the logging calls do nothing.
 */
package net.selvalix.elf.main

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

open class MetricsActivity : AppCompatActivity() {
    private val handler = Handler()
    /**
     * onCreate sets this to true. A subclass must clear it before back navigation works, and both
     * onKeyDown and onBackPressed check it.
     */
    @JvmField
    var isBackButtonLocked = false

    enum class Event {
        FIRST_LAUNCH_EVER,
        PAINTED,
        REFERRAL,
        APP_STARTED,
        EPISODE,
        MENU_ACTIVITY,
        PURCHASE,
        SUPPORTER_UPDATE,
        ADS_GENERAL,
        BARNYARD,
        APK_CHECK,
        LOADING_TIMES,
        ADS_DETAIL_MILLENIAL,
        ADS_DETAIL_INMOBI,
        JOURNEY_SCREEN,
        SHARE_SPRING_CARD,
        FARMPAINT
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        isBackButtonLocked = true
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // 1000 * 60 = 60,000 ms.
        val oneMinute = (1000 * 60).toLong()
        // Clears the flag after one minute, so the screen may turn off again from then on.
        handler.postDelayed(Runnable { window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }, oneMinute)
    }

    protected override fun onResume() {
        super.onResume()
    }

    protected override fun onDestroy() {
        // The pending keep-screen-on timeout must not hold on to a destroyed activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Every configuration change reaches the superclass with its orientation overwritten to
        // undefined.
        newConfig.orientation = Configuration.ORIENTATION_UNDEFINED
        super.onConfigurationChanged(newConfig)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // While locked, the back key is consumed by returning true; all other keys, and back when
        // unlocked, go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && isBackButtonLocked) {
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun onBackPressed() {
        // Also covers back presses that do not arrive through onKeyDown.
        if (isBackButtonLocked) {
            return
        }
        super.onBackPressed()
    }


    companion object {
        /**
         * Holds the last value passed to setUserCode and stays null until then.
         */
        var cachedUserCode: String? = null

        @JvmStatic
        fun startSession(applicationContext: Context?) {
            //no-op
        }

        @JvmStatic
        fun logScreenView(appScreen: String?) {
            //no-op
        }


        @JvmStatic
        fun logEventWithOneLongParam(event: Event?, action: String?, label: String?, aNumber: Long) {
            //no-op
        }

        @JvmStatic
        fun logEventWithoutParam(event: Event?) {
            //no-op
        }


        @JvmStatic
        fun logEventWithOneParam(event: Event?, key: String?, label: String?) {
            //no-op

        }

        @JvmStatic
        fun setUserCode(userCode: String?) {
            cachedUserCode = userCode
        }
    }


}
