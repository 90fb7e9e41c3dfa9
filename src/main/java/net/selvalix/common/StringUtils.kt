/*
 * Small string helpers that cut text to a maximum length and read a stream into a list of its
 * lines.
 */
package net.selvalix.common

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object StringUtils {

    @JvmStatic
    fun abbreviate(text: String?, length: Int): String {
        // Null gives the word "null" and a length below one gives an empty string; otherwise the
        // cut is capped at the text length, so abbreviate("abc", 10) returns "abc".
        if (text == null) return "null"
        if (length < 1) return ""
        return text.substring(0, Math.min(length, text.length))
    }

    @JvmStatic
    fun loadLinesFromInputStream(inputStream: InputStream) : List<String> {

        val result = ArrayList<String>()

        var bufferedReader: BufferedReader

        // Decodes with the platform default charset. An IOException is printed, and the lines read
        // before it are still returned.
        try {
            bufferedReader = BufferedReader(InputStreamReader(inputStream))
            while (true) {
                val line = bufferedReader.readLine() ?: break
                result.add(line)
            }
            inputStream.close()
            bufferedReader.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return result

    }

}
