package net.selvalix.inapppurchases

import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Boss of the RemoveAdsButton! Shows the Remove Ads button, which launches the PurchasesActivity.
 */
class RemoveAdsButtonBoss(private val activity: AppCompatActivity,
                          private val removeAdsView: View,
                          private val hackyBackgroundView: View,
                          private val adContainer: View
) {
    /**
     * Call once the views are laid out; each call re-sets the listener and re-orders the views.
     */
    fun show() {
        // Handle button interaction
        removeAdsView.setOnClickListener { _ -> launchRemoveAdsActivity() }

        // Show button
        removeAdsView.visibility = View.VISIBLE
        hackyBackgroundView.visibility = View.VISIBLE

        // Bring the views to the front
        hackyBackgroundView.bringToFront()
        // The ad container is raised last so it stays above the remove-ads button and its
        // background.
        removeAdsView.bringToFront()
        adContainer.bringToFront()
    }

    private fun launchRemoveAdsActivity() {
        // Null episode id, so the purchases screen logs an empty name and goes back without an
        // episode.
        PurchasesActivity.launch(activity, null)
    }
}
