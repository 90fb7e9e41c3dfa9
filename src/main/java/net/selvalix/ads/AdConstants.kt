/*
 * Ad unit identifiers for the top banner, box banner and interstitial placements.
 */
package net.selvalix.ads

object AdConstants {
    const val TOP_BANNER_ID = "YOUR_TOP_BANNER_AD_UNIT_ID"
    const val BOXBANNER_ID = "YOUR_BOX_BANNER_AD_UNIT_ID"
    const val INTERSTITIALS_ID = "YOUR_INTERSTITIALS_AD_UNIT_ID"
}
