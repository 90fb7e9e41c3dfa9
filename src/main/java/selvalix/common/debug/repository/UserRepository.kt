/*
 * Fetches a remote document through UserSourceApi, validates the HTTP result and passes the body
 * text to usersFrom, which extracts email/password pairs by regex after normalizing quotes.
 * Failures surface as errors on the returned Observable; pickedUser holds one chosen account that
 * is handed out once.
 */
package selvalix.common.debug.repository

import android.content.Context
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.min
import selvalix.common.data.repository.EmailAndPassword

@Singleton
class UserRepository @Inject constructor(
    val context: Context,
    val userSource: UserSourceApi,
) {
    var pickedUser: EmailAndPassword? = null

    fun getUsers(): Observable<List<EmailAndPassword>> {
        return userSource
            .getUserDocument()

            .map { response ->

                val httpResponse = response.response()

                // A Result with no response means the request itself failed; throwing inside map
                // turns it into onError downstream.
                if (httpResponse == null) throw Exception("no response")

                logInfo { "response code: ${httpResponse.code()}" }

                if (!httpResponse.isSuccessful) {
                    throw Exception("Bad response. Code=[${httpResponse.code()}].")
                }

                val body = httpResponse.body() ?: throw Exception("body was null")
                val text = body.string()

                logInfo { "response code: ${httpResponse.code()}" }

                // min keeps substring in range: a 4-character body logs all 4 characters instead
                // of throwing.
                logInfo { "text: ${text.substring(0, min(10, text.length))}" }
                usersFrom(text)
            }
    }

    fun usersFrom(text: String): List<EmailAndPassword> {
        // Matches entries of the form { user="...", password="..." }
        val regex =
            "\\{\\s*user\\s*=\\s*\"(\\S{1,50})\"\\s*,{0,1}\\s*password\\s*=\"(\\S{1,100})\"\\s\\}".toRegex()

        val list = mutableListOf<EmailAndPassword>()

        // Normalize HTML-escaped and typographic quotes before matching.
        val newLinesToUse = text.replace("&quot;", "\"").replace("\u201c", "\"").replace("\u201d", "\"").replace(">", ">\n").splitToSequence("\n")

        logInfo { "============ HTML SOURCE ===========" }

        newLinesToUse.forEach {line ->logInfo { line } }

        logInfo { "============ HTML SOURCE ===========" }

        val valuesInText = text.replace("&quot;", "\"").replace("\u201c", "\"").replace("\u201d", "\"")

        for (matchResult in regex.findAll(valuesInText)) {
            val entire = matchResult.groups[0]?.value
            val userName = matchResult.groups[1]?.value
            val password = matchResult.groups[2]?.value

            logInfo { "match: entire=[$entire], userName=[$userName], password=[$password]." }

            if (userName != null && password != null) {
                list.add(EmailAndPassword(email = userName, password = password))
            }
        }

        return list
    }

    /**
     * One-shot read: returns the held user and resets it, so a second call returns null.
     */
    fun getPickedUserAndClearIt(): EmailAndPassword? {
        val p = pickedUser
        pickedUser = null
        return p
    }
}
