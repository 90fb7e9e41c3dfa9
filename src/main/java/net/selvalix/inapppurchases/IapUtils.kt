package net.selvalix.inapppurchases

import android.content.Intent

import java.util.Locale

/**
 * Helpers for the In-App Purchase screens.
 */
object IapUtils {
    /**
     * The [CompletePurchaseActivity] gets an Intent whose data path has the form
     * /supporterType/adventure_supporter
     * I wanna grab that data.
     * @param intent The Intent that someone made with such an Uri.
     * @return The supporter type mentioned in the link, or null if the path does not name one.
     */
    @JvmStatic fun getSupporterTypeFromIntent(intent: Intent): SupporterType? {
        val intentData = intent.data!!
        val dataSegments = intentData.pathSegments
        // Only the first segment is checked for size; a path of just "/supporterType" throws at
        // the index below rather than returning null.
        if (dataSegments != null && dataSegments.size > 0 && "supporterType" == dataSegments[0]) {
            val skuName = dataSegments[1]
            // valueOf throws for a name that matches no SupporterType, so an unknown type fails
            // instead of returning null.
            return SupporterType.valueOf(skuName.uppercase(Locale.US))
        }
        return null
    }
}
