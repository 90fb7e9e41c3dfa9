/*
 * Starts an email activity through an ACTION_SEND intent carrying recipients, subject, body and an
 * optional attachment URI. It is launched for a result with the caller's requestCode.
 */
package net.selvalix.common

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

import kotlin.jvm.JvmStatic

object PromoUtils {
    @JvmStatic
    @Throws(ActivityNotFoundException::class)
    fun sendEmail(activity: AppCompatActivity, subject: String?, body: String?, send_email_chooser_label: String?, recipients: Array<String>?, requestCode: Int) {
        sendEmailWithAttachment(activity, subject, body, send_email_chooser_label, recipients, null, requestCode)
    }

    @Throws(ActivityNotFoundException::class)
    fun sendEmailWithAttachment(activity: AppCompatActivity, subject: String?, body: String?, send_email_chooser_label: String?, recipients: Array<String>?, uriToAttachement: String?,
                                requestCode: Int) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "plain/text"
        intent.putExtra(Intent.EXTRA_EMAIL, recipients)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        // The attachment extra is added only for a non-null string, parsed with Uri.parse.
        if (uriToAttachement != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriToAttachement))
        }
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            throw ActivityNotFoundException()
        }

    }
}
