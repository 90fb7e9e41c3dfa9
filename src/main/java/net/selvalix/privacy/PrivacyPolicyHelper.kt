/*
 * Opens the vendor privacy policy page in the browser, building its address from the app's package
 * name, version name and device language.
 */
package net.selvalix.privacy

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

class PrivacyPolicyHelper(
    private val activity: AppCompatActivity
) {
    fun sendUserToPrivacyPolicy() {
        val version = "&version=" + getApkVersionName()
        val appPackage = getApkPackageName()
        // Only a German default locale adds the "/de" path segment; every other language uses the
        // unprefixed page.
        val language = if (Locale.getDefault().language == "de") "/de" else ""

        // The package query parameter comes first and the version parameter follows, so a German
        // device with version 1.2 ends with "/de/?package=…&version=1.2".
        val url = "http://www.vendor.example/privacy" +
                language +
                "/?package=" + appPackage +
                version

        val launchBrowser = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(url)
        )
        activity.startActivity(launchBrowser)
    }

    private fun getApkPackageName(): String {
        val context = activity
        return context.packageName.toString()
    }

    private fun getApkVersionName(): String {
        val context = activity
        // A failed lookup or a null versionName gives an empty string, so the address still ends
        // in "&version=" with no value.
        return try {
            context.packageManager
                .getPackageInfo(context.packageName, 0)
                .versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

}
