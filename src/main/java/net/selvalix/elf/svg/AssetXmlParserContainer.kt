/*
 * Opens an app asset through the Context and wraps it in a non-validating, namespace-aware
 * XmlPullParser. The stream is kept in a field so that close(), or finalize as a fallback, can
 * release it after parsing. A failure to open the asset becomes a RuntimeException, while a
 * failure to set up the parser returns null.
 */
package net.selvalix.elf.svg

import android.content.Context

import java.io.IOException
import java.io.InputStream

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

// Holds the asset stream behind the parser so it can be released with close().
class AssetXmlParserContainer(private val context: Context) {
    private var inputStream: InputStream? = null

    fun getParser(fileName: String): XmlPullParser? {
        try {
            inputStream = getInputStreamForFile(fileName)
        } catch (ex: IOException) {
            ex.printStackTrace()
            throw RuntimeException("Could not open stream to file: $fileName")
        }

        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isValidating = false
            // Namespace awareness is what lets the parsers look up attributes by URI, such as
            // xlink href in ImageParser and inkscape groupmode and label in Layer.
            factory.isNamespaceAware = true

            val parser = factory.newPullParser()
            // A null encoding leaves the parser to detect the encoding from the XML itself.
            parser.setInput(inputStream, null)

            return parser
        } catch (ex: XmlPullParserException) {
            ex.printStackTrace()
        }

        return null
    }

    private fun getInputStreamForFile(fileName: String): InputStream {
        return context.assets.open(fileName)
    }

    protected fun finalize() {
        close()
    }

    fun close() {
        if (inputStream != null) {
            try {
                inputStream!!.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }

            // Clearing the field makes a later close or finalize do nothing.
            inputStream = null
        }
    }
}
