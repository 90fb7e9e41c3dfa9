/*
 * Shows an upsell screen between episodes, with a box banner ad, a purchase link and a continue
 * button that only appears after a delay. launch puts the episode into the intent's data URI, and
 * onCreate reads it back with getEpisodeIdFromIntent. onBackPressed, which the continue button
 * also calls, runs the inherited back handling and then opens the episode's parent activity.
 * onResume sets isBackButtonLocked and posts a runnable that clears it and shows the button, after
 * 4 s the first time and 2 s on later resumes; onPause cancels that runnable.
 */
package net.selvalix.ads

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.util.HashMap

import kotlin.jvm.JvmStatic

import net.selvalix.common.StringFormatUtils
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.farm.R
import net.selvalix.farm.barnyardactivity.BarnyardActivity
import net.selvalix.farm.bedroomactivity.BedroomActivity
import net.selvalix.farm.bedroomactivity.Episode
import net.selvalix.farm.easteractivity.EasterActivity
import net.selvalix.farm.journeyactivity.JourneyActivity
import net.selvalix.inapppurchases.PurchasesActivity

class InterstitialActivity : MetricsActivity() {

    /**
     * Stays null when the launch URI does not name an episode; the purchase launch then gets null,
     * and going back opens no parent activity.
     */
    private var episodeId: Episode.Id? = null
    private lateinit var continueWithAdsButton: View
    private var handler: Handler? = null
    private var unlockRunnable: Runnable? = null
    private lateinit var bannerControl: BannerControl
    /**
     * Chooses the unlock delay in onResume: false until the first resume, true after it.
     */
    private var waitedAlreadyForButton: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.interstitial_activity)

        // This local shadows the lateinit field, which is assigned from it below, before onResume
        // reads the field.
        val continueWithAdsButton = findViewById<View>(R.id.continueWithAds)
        continueWithAdsButton.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View) {
                MetricsActivity.logEventWithOneParam(MetricsActivity.Event.PURCHASE, "interActivityContinueWithAdsClick", "")
                // Routing through onBackPressed makes the continue button log, leave and open the
                // parent activity just as the back key does.
                this@InterstitialActivity.onBackPressed()
            }
        })
        this.continueWithAdsButton = continueWithAdsButton
        updateUpgradeText()

        episodeId = getEpisodeIdFromIntent(intent);
        findViewById<View>(R.id.goToPurchases).setOnClickListener(object: View.OnClickListener {
            override
            fun onClick(v: View) {
                MetricsActivity.logEventWithOneParam(MetricsActivity.Event.PURCHASE, "interActivityLaunchPurchaseActClicked", "")
                PurchasesActivity.launch(this@InterstitialActivity, episodeId);
            }
        })

        val bannerContainerHolder = findViewById<FrameLayout>(R.id.bannerContainer)
        // A BOX banner with no size helper; building it in onCreate ties the control's Handler to
        // the UI thread.
        bannerControl = BannerControl(this, bannerContainerHolder, BannerAdsBoss.BannerType.BOX, null)
        bannerControl.startBannerPicking()

        waitedAlreadyForButton = false
    }

    private fun updateUpgradeText() {
        val resources = getResources()
        val textStringId = R.string.ads_jolly_text
        val version = resources.getString(R.string.ads_jolly_free_version)

        // get raw template string
        val textFromResources = resources.getString(textStringId)

        val replacements: MutableMap<String, String> = HashMap<String, String>()
        // Fills the free_version key of the template with the version string from resources.
        replacements.put("free_version", version)

        // do the fancy formatting and modify the text view
        val formatted: Spannable = StringFormatUtils.formatTemplateWithReplacements(
            textFromResources, replacements, 1.333f)
        val upgradeTextView = findViewById<TextView>(R.id.elfUpgradeText)
        upgradeTextView.text = formatted
    }

    override fun onBackPressed() {
        MetricsActivity.logEventWithOneParam(MetricsActivity.Event.PURCHASE, "interActivityBackButtonPressed", "");
        super.onBackPressed()
        // Runs after the inherited handling whatever that did; with a null episodeId nothing is
        // launched.
        launchParentActivity(this, episodeId)
    }

    override fun onResume() {
        super.onResume()

        isBackButtonLocked = true
        // A new Handler is made on each resume because onPause sets the field to null.
        handler = Handler()
        continueWithAdsButton.visibility = View.INVISIBLE

        // The flag is set before the runnable exists, so only the first resume after onCreate
        // waits 4000 ms; for example, returning from PurchasesActivity waits 2000 ms.
        val oneTimeDelayInMs = if (waitedAlreadyForButton) 2000L else 4000L
        waitedAlreadyForButton = true
        unlockRunnable = object : Runnable {
            override fun run() {
                this@InterstitialActivity.unlockBackButton()
                this@InterstitialActivity.continueWithAdsButton.visibility = View.VISIBLE
            }
        }
        handler?.postDelayed(unlockRunnable, oneTimeDelayInMs)
    }

    override fun onPause() {
        // The var is copied into a local val so that Kotlin can smart-cast it to non-null for
        // removeCallbacks.
        val goneRunnable = unlockRunnable
        // If the pause comes before the delay ends, the unlock never runs and the button stays
        // hidden until the next onResume posts a new runnable.
        if (handler != null && goneRunnable != null) {
            handler?.removeCallbacks(goneRunnable)
            handler = null
        }
        super.onPause()
    }

    private fun unlockBackButton() {
        isBackButtonLocked = false
    }

    override fun onDestroy() {
        bannerControl.releaseHandler()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun launchParentActivity(activity: AppCompatActivity?, doorId: Episode.Id?) {
            if (doorId != null) {
                // Any other parent throws RuntimeException, and activity!! throws if activity is
                // null.
                when (doorId.parent) {
                    Episode.DoorParent.bedroom -> BedroomActivity.launch(activity!!)
                    Episode.DoorParent.journey -> JourneyActivity.launch(activity!!)
                    Episode.DoorParent.barnyard -> BarnyardActivity.launch(activity!!)
                    Episode.DoorParent.easter -> EasterActivity.launch(activity!!)
                    else -> throw RuntimeException("Could not determine parent activity for doorId=$doorId")
                }
            }
        }

        fun launch(activity: AppCompatActivity, episodeId: Episode.Id) {
            MetricsActivity.logEventWithOneParam(MetricsActivity.Event.PURCHASE, "interActivityLaunchedFromEpisode", episodeId.name)
            val launchUri = getUriForDoorId(episodeId)
            val intent = Intent(activity, InterstitialActivity::class.java)
            intent.data = launchUri
            activity.startActivity(intent)
        }

        @JvmStatic
        fun getEpisodeIdFromIntent(intent: Intent): Episode.Id? {
            var episodeId: Episode.Id? = null

            val launchUri = intent.data
            if (launchUri != null) {
                val pathSegments = launchUri.pathSegments
                if (pathSegments != null && pathSegments.size > 0)
                    if ("doorId" == pathSegments[0])
                        episodeId = Episode.Id.parseTag(pathSegments[1])
                else
                    return null
            }
            else
                return Episode.Id.TRIP000

            return episodeId
        }

        @JvmStatic
        fun getUriForDoorId(doorId: Episode.Id?): Uri {
            var builder = Uri.parse("app://deeplink.example")
                .buildUpon()

            if (doorId == null) {
                // A null doorId gives the path /, whose empty segment list getEpisodeIdFromIntent
                // turns into null.
                builder = builder.path("/")
            } else {
                builder = builder.path("/doorId/${doorId.name}")
            }

            return builder.build()
        }
    }
}
