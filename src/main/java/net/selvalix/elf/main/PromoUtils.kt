/*
 * Opens store pages and composes support or share emails. The store URL and the email text are
 * chosen by AppGlobalFlags.currentTargetPlatform. Store links are started as ACTION_VIEW intents.
 * Emails go through net.selvalix.common.PromoUtils.sendEmail, and when no app can handle the
 * email, a toast reports it.
 */
package net.selvalix.elf.main

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import net.selvalix.farm.R
import net.selvalix.inapppurchases.SupporterType

internal object PromoUtils {

    /**
     * Google Play opens the developer page in a browser URL; any other platform builds an Amazon
     * app-store URI.
     */
    fun openMarketForMoreApps(activity: AppCompatActivity) {
        if (AppGlobalFlags.currentTargetPlatform == AppGlobalFlags.TargetPlatform.GOOGLE_PLAY) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Selvalix%20GmbH")))
        } else {
            var urlToOurApps = "amzn://apps/android?p={packageName}&showAll=1"
            urlToOurApps = urlToOurApps.replace("{packageName}", net.selvalix.elf.main.AMAZON_PACKAGE_NAME)
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlToOurApps)))
        }
    }

    fun openMarketForThisApp(activity: AppCompatActivity) {
        if (AppGlobalFlags.currentTargetPlatform == AppGlobalFlags.TargetPlatform.GOOGLE_PLAY) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.selvalix.farm")))
        } else {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(net.selvalix.elf.main.URL_TO_APP_IN_KINDLE_STORE)))
        }
    }

    /**
     * This method and the three below all hand a fixed package name to the shared
     * openMarketForApp.
     */
    fun openMarketForFarmApp(activity: Activity) {
        net.selvalix.common.openMarketForApp(activity, "net.selvalix.farm")
    }

    fun openMarketForIximixiXmasApp(activity: Activity) {
        net.selvalix.common.openMarketForApp(activity, net.selvalix.elf.main.APP_PACKAGE_IXIMIXI_XMAS_FREE)
    }

    fun openMarketForZwuggelsApp(activity: Activity) {
        net.selvalix.common.openMarketForApp(activity, net.selvalix.elf.main.APP_PACKAGE_ZWUGGELS_PAID)
    }

    fun openMarketForElfFreeApp(activity: Activity) {
        net.selvalix.common.openMarketForApp(activity, net.selvalix.elf.main.APP_PACKAGE_ELF_ADVENTURE_FREE)
    }


    /**
     * The subject gains a platform tag and, on Google Play, a status tag. A free Google Play user
     * with ADVENTURE_SUPPORTER gets "<subject> (Google Play).SUPPORTER.", while Kindle gets only "
     * (Kindle)".
     */
    fun sendEmailToCreators(activity: AppCompatActivity, supporterType: SupporterType) {
        val res = activity.resources

        var emailSubject = res.getString(R.string.email_to_dev_subject)
        var emailBody = res.getString(R.string.email_to_dev_body)
        val title = res.getString(R.string.send_email)
        val rcp = arrayOf("support@studio.example")

        val targetPlatform = AppGlobalFlags.currentTargetPlatform
        when (targetPlatform) {
            AppGlobalFlags.TargetPlatform.KINDLE -> emailSubject = emailSubject + " (Kindle)"
            AppGlobalFlags.TargetPlatform.GOOGLE_PLAY -> {
                emailSubject = emailSubject + " (Google Play)"
                // For PAID builds the supporter type is ignored and only ".PAID." is added.
                if (AppGlobalFlags.monetizationType == AppGlobalFlags.MonetizationType.PAID) {
                    emailSubject = emailSubject + ".PAID."
                } else {
                    // Any supporter type other than these two adds no status tag.
                    if (supporterType == SupporterType.AMAZING_ADVENTURE_SUPPORTER) {
                        emailSubject = emailSubject + ".AMAZING SUPPORTER."
                    } else if (supporterType == SupporterType.ADVENTURE_SUPPORTER) {
                        emailSubject = emailSubject + ".SUPPORTER."
                    }
                }
            }
            else -> {
            }
        }


        try {
            net.selvalix.common.PromoUtils.sendEmail(activity, emailSubject, emailBody, title, rcp, 0)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.email_intent_can_not_be_resolved_error, Toast.LENGTH_LONG).show()
        }

    }


    fun sendEmailToFriends(activity: AppCompatActivity) {

        val res = activity.resources
        val emailSubject = res.getString(R.string.email_to_friends_subject)

        var emailBody: String? = null
        val targetPlatform = AppGlobalFlags.currentTargetPlatform

        when (targetPlatform) {
            AppGlobalFlags.TargetPlatform.KINDLE -> {
                emailBody = res.getString(R.string.email_to_friends_body__kindle)
                throw RuntimeException("Unsupported/ not implemented")
            }
            AppGlobalFlags.TargetPlatform.GOOGLE_PLAY -> {
                // The {url} placeholder in the body is replaced with the app's Google Play web
                // page.
                emailBody = res.getString(R.string.email_to_friends_body__google_play)
                emailBody = emailBody.replace("{url}", "https://play.google.com/store/apps/details?id=net.selvalix.farm")
            }
            else -> emailBody = res.getString(R.string.email_to_friends_body__google_play)
        }


        val title = res.getString(R.string.send_email)
        // No recipient is preset for this email.
        val rcp = arrayOf<String>()

        try {
            net.selvalix.common.PromoUtils.sendEmail(activity, emailSubject, emailBody, title, rcp, 0)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Toast.makeText(activity, R.string.email_intent_can_not_be_resolved_error, Toast.LENGTH_LONG).show()
        }

    }
}
