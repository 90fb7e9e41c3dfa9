/*
 * Turns the attributes of the SVG image element at the parser's current position into an Image. It
 * scales x, y, width and height by scaleFactor, splits xlink:href into a file stem and an
 * extension, and copies the optional string attributes. The caller supplies the enclosing Layer,
 * and a layer without a name makes the build throw.
 */
package net.selvalix.elf.svg

import android.util.Log

import java.util.regex.Pattern

import org.xmlpull.v1.XmlPullParser

class ImageParser(private val scaleFactor: Float)
{
    /**
     * The greedy ".+/" skips to the last slash, so "img/bg/tree_01.png" yields "tree_01" and
     * "png".
     */
    private val fileNamePattern: Pattern = Pattern.compile(".+/([a-zA-Z_0-9]+)[.](png|jpg)")

    companion object {
        private const val XLINK = "http://www.w3.org/1999/xlink"
    }
    
    fun buildImageFromAttributes(xrp: XmlPullParser, currentLayer: Layer): Image {
        val shortFileName = getShortFileName(xrp)

        // Arguments are evaluated in order, so a missing layer name throws before any attribute is
        // read.
        return Image(
            currentLayer.layerName ?: throw Exception("LayerName is null."),
            shortFileName[0],
            parseValue(xrp, "x") ?: throw Exception("x was null"),
            parseValue(xrp, "y") ?: throw Exception("y was null"),
            parseValue(xrp, "width")?: throw Exception("width was null"),
            parseValue(xrp, "height") ?: throw Exception("height was null"),
            shortFileName[1],
            parseStringValue(xrp, "colorHex"),
            parseStringValue(xrp, "stateImages"),
            parseStringValue(xrp, "nameOverride"))
                .apply { Log.i(lsb.java.simpleName, "image parser: fileNameWithoutExtension=$filenameWithoutExtension") }
        }

    private fun parseStringValue(xrp: XmlPullParser, attributeName: String): String? {
        return xrp.getAttributeValue(null, attributeName)
    }

    private fun parseValue(xrp: XmlPullParser, attributeName: String): Int? {
        val attributeValue = xrp.getAttributeValue(null, attributeName)
        val descaledValue: Int

        try {
            // For example, scaleFactor 0.5 and "101" give round(50.5) = 51.
            descaledValue = Math.round(scaleFactor * attributeValue.toFloat())
        } catch (ex: Exception) {
            // A missing or non-numeric attribute ends up here, and the message names the
            // attribute.
            throw RuntimeException("error parsing attribute '$attributeName'='$attributeValue'")
        }

        return descaledValue
    }

    private fun getShortFileName(xrp: XmlPullParser): Array<String> {
        // This needs the parser to be namespace-aware, which AssetXmlParserContainer sets up.
        val attributeValue = xrp.getAttributeValue(XLINK, "href")
        val matcher = fileNamePattern.matcher(attributeValue)
        return if (matcher.find())
            arrayOf(matcher.group(1), matcher.group(2))
        else
            arrayOf("NO FILE FOUND", "EXT")
    }
}
