/*
 * Single-method callback interface that hands an implementer one message string.
 */
package net.selvalix.ads

interface OnBannerFailedCallback {
    fun OnBannerFailed(message: String)
}
