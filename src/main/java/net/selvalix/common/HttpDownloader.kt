/*
 * Fetches a URL's body as a string with OkHttp on an AsyncTask background thread and reports to
 * the callback on the main thread: onDownloadSuccessFull with the text, or onDownloadFailed when
 * any step fails. startDownload passes the stored url as the single parameter, and an AsyncTask
 * instance can execute only once.
 */
package net.selvalix.common

import android.os.AsyncTask

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * an async task that will return a string.
 */
class HttpDownloader(private val url: String, private val resultReturner: DownloadResultCallback) : AsyncTask<String, Void, String>() {
    interface DownloadResultCallback {
        fun onDownloadFailed()
        fun onDownloadSuccessFull(resultString: String)
    }

    fun startDownload() {
        execute(url)
    }

    private fun downloadWithHttp(url: String): String? {
        try {
            val client = OkHttpClient()
            val request = Request.Builder().url(url).build()
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                throw IOException("Error getting string from url: Unexpected code " + response)
            }
            return response.body()!!.string()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    override fun onPostExecute(aString: String?) {
        if (aString == null) {
            resultReturner.onDownloadFailed()
        } else {
            resultReturner.onDownloadSuccessFull(aString)
        }

    }

    override fun doInBackground(vararg params: String?): String? {
        // Anything other than exactly one parameter yields null, which onPostExecute reports as a
        // failure.
        if (params.size != 1) {
            return null
        } else {
            return downloadWithHttp(params[0].toString())
        }
    }
}
