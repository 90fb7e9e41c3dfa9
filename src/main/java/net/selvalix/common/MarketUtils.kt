package net.selvalix.common

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Opens the store page of the app [packageName] (`market://details?id=`). */
fun openMarketForApp(activity: Activity, packageName: String) {
    // With no app for market: links, startActivity throws ActivityNotFoundException.
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
}
