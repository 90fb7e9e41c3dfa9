package net.selvalix.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log

/**
 * Opens the store page of the app [packageName] (`market://details?id=`). Without a store app it falls back to the
 * Play Store web page; if nothing can show that either, it only logs.
 */
fun openMarketForApp(activity: Activity, packageName: String) {
    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    } catch (e: ActivityNotFoundException) {
        try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            )
        } catch (e2: ActivityNotFoundException) {
            Log.w("openMarketForApp", "No activity can show the store page of $packageName", e2)
        }
    }
}
