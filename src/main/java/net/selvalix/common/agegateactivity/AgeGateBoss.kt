/*
 * Runs the age gate through AgeGateUiBoss, saves the birth date it returns and then reports a pass
 * to the caller. Cancelling saves nothing.
 */
package net.selvalix.common.agegateactivity

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.main.Settings

class AgeGateBoss(private val activity: AppCompatActivity) {

    interface OnAgeGateResult {
        fun onGatePassed()
        fun onGateCancelled()
    }

    private var ageGateUiBoss: AgeGateUiBoss? = null;

    fun onBackPressed(): Boolean {
        // Before maybeShowAndThenRun has run, there is no UI handler, so back is reported as not
        // handled.
        return ageGateUiBoss?.onBackPressed() ?: false
    }

    fun maybeShowAndThenRun(onAgeGateResult: OnAgeGateResult) {

        val currentBirthDate = Settings(activity).getUserBirthdate()
        val ageGateUiBoss = AgeGateUiBoss(activity, object : AgeGateUiBoss.ResultCallback {
            override fun onFinished(yearAndMonthAndDay: YearAndMonthAndDay) {
                Settings(activity).setUserBirthdate(yearAndMonthAndDay)
                onAgeGateResult.onGatePassed()
            }

            override fun onCancelled() {
                onAgeGateResult.onGateCancelled()
            }

        })
        ageGateUiBoss.start(currentBirthDate);
        // The new handler is stored only after start returns, so until then onBackPressed still
        // uses the previous one.
        this@AgeGateBoss.ageGateUiBoss = ageGateUiBoss;
    }

}
