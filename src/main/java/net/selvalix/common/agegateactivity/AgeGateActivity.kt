/*
 * Shows the age gate and then routes to an activity named in its intent extras.
 * launchAndThenLaunchWithExtra starts this screen only when no birth date is saved, packing the
 * target, cancel target and flag key as extras; otherwise it starts the target directly. On each
 * resume, AgeGateBoss runs the gate. Passing launches the target and cancelling launches the
 * cancel activity, and both then finish this screen.
 */
package net.selvalix.common.agegateactivity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.elf.main.MetricsActivity
import net.selvalix.farm.R

class AgeGateActivity : MetricsActivity() {

    private lateinit var ageGateBoss: AgeGateBoss

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.age_gate_screen)
        ageGateBoss = AgeGateBoss(this)

        isBackButtonLocked = false;
    }

    override fun onResume() {

        super.onResume()

        // Runs on every resume, and each call makes AgeGateBoss create a new UI handler that
        // replaces the previous one.
        ageGateBoss.maybeShowAndThenRun(object : AgeGateBoss.OnAgeGateResult {

            override fun onGatePassed() {
                launchTargetActivity()
                finish()
            }

            override fun onGateCancelled() {
                maybeLaunchOnCancelledActivity()
                finish()
            }

        })
    }

    private fun maybeLaunchOnCancelledActivity() {

        // Without the cancel extra, nothing is launched and the screen simply closes.
        val activityName = intent.getStringExtra(AGEGATE_EXTRA__ACTIVITY_TO_LAUNCH_WHEN_CANCELLED)
                ?: return

        val activityIntent = Intent()
        // The name resolves within this app's package, so it must be a fully qualified activity
        // class name.
        activityIntent.setClassName(applicationContext, activityName)
        startActivity(activityIntent)
    }

    private fun launchTargetActivity() {

        val className = intent.getStringExtra(AGEGATE_EXTRA__ACTIVITY_TO_LAUNCH_AFTER_AGE_GATE)

        if (className != null) {

            val activityIntent = Intent()
            activityIntent.setClassName(applicationContext, className)

            val extraFlag = intent.getStringExtra(AGEGATE_EXTRA__EXTRA_FLAG_FOR_FORWARDING)
            if (extraFlag != null) {
                // The forwarded key becomes a boolean extra set to true, as on the direct path in
                // launchAndThenLaunchWithExtra.
                activityIntent.putExtra(extraFlag, true);
            }

            startActivity(activityIntent)

        }
    }

    public override fun onBackPressed() {

        // The gate UI gets the first chance to handle back; only when it declines does the screen
        // close and route to the cancel activity.
        if (ageGateBoss.onBackPressed()) return;

        super.onBackPressed()

        maybeLaunchOnCancelledActivity()

    }

    companion object {

        var wasJustReset = false;

        fun launchAndThenLaunchWithExtra(
            activity: AppCompatActivity,
            targetActivityClass: Class<out AppCompatActivity?>,
            extraFlagKey: String?,
            cancelTargetActivityClass: Class<out AppCompatActivity?>?
        ) {

            val ageChecker = AgeChecker(activity)

            // The gate is shown only when no birth date is saved; any saved date skips it,
            // whatever the age.
            if (ageChecker.isAgeNotEnteredYet()) {
                val intent = Intent(activity, AgeGateActivity::class.java)
                intent.putExtra(
                    AGEGATE_EXTRA__ACTIVITY_TO_LAUNCH_AFTER_AGE_GATE,
                    targetActivityClass.name
                )

                if (cancelTargetActivityClass != null) {
                    intent.putExtra(
                        AGEGATE_EXTRA__ACTIVITY_TO_LAUNCH_WHEN_CANCELLED,
                        cancelTargetActivityClass.name
                    )
                }

                if (extraFlagKey != null) {
                    intent.putExtra(
                        AGEGATE_EXTRA__EXTRA_FLAG_FOR_FORWARDING,
                        extraFlagKey
                    )
                }

                activity.startActivity(intent)

            } else {
                val intent = Intent(activity, targetActivityClass)

                // Unlike on the gated path, here the target itself receives its class name under
                // the after-gate key.
                intent.putExtra(
                    AGEGATE_EXTRA__ACTIVITY_TO_LAUNCH_AFTER_AGE_GATE,
                    targetActivityClass.name
                )
                if (extraFlagKey != null) {
                    intent.putExtra(extraFlagKey, true)
                }
                activity.startActivity(intent)
            }
        }

    }

}

/**
 * Extra keys shared by launchAndThenLaunchWithExtra and the readers in AgeGateActivity; each value
 * equals its constant's name.
 */
const val AGEGATE_EXTRA__ACTIVITY_TO_LAUNCH_AFTER_AGE_GATE : String =
    "AGEGATE_EXTRA__ACTIVITY_TO_LAUNCH_AFTER_AGE_GATE"

const val AGEGATE_EXTRA__ACTIVITY_TO_LAUNCH_WHEN_CANCELLED : String =
        "AGEGATE_EXTRA__ACTIVITY_TO_LAUNCH_WHEN_CANCELLED"

const val AGEGATE_EXTRA__EXTRA_FLAG_FOR_FORWARDING : String =
        "AGEGATE_EXTRA__EXTRA_FLAG_FOR_FORWARDING"
