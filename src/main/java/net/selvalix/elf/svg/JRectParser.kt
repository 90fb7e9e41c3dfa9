/*
 * Builds a JRect from an SVG rect element. It takes the element's id, x, y, width and height
 * scaled by scaleFactor, and the fill colour found in its style attribute. Each numeric attribute
 * is rounded to the nearest integer after scaling.
 */
package net.selvalix.elf.svg

import android.graphics.Color

import java.util.regex.Pattern

import org.xmlpull.v1.XmlPullParser

class JRectParser(private val scaleFactor: Float) {

    /**
     * Captures the hex after "fill:", so "fill:#00ff00;stroke:none" gives "#00ff00".
     */
    private val fillColorPattern: Pattern = Pattern.compile(".*\\W*fill:(#[abcdefABCDEF0123456789]+).*")

    fun buildJRectFromAttributes(xrp: XmlPullParser, currentLayer: Layer?): JRect {
        return JRect(
            parseStringValue(xrp, "id"),
            parseValue(xrp, "x"),
            parseValue(xrp, "y"),
            parseValue(xrp, "width"),
            parseValue(xrp, "height"),
            Color.parseColor(
                fillColorPattern.matcher(parseStringValue(xrp, "style")).let {
                    // With no fill found, the colour is opaque red in ARGB form; Color.parseColor
                    // throws on a hex of a length it does not accept.
                    if (it.find()) it.group(1)
                    else "#ffff0000"}))
    }

    private fun parseStringValue(xrp: XmlPullParser, attributeName: String): String {
        return xrp.getAttributeValue(null, attributeName)
    }

    private fun parseValue(xrp: XmlPullParser, attributeName: String): Int {
        val attributeValue = xrp.getAttributeValue(null, attributeName)
        val descaledValue: Int

        try {
            // Rounding is the same as in ImageParser: scaleFactor 2 and "3.3" give 7.
            descaledValue = Math.round(scaleFactor * attributeValue.toFloat())
        } catch (ex: Exception) {
            throw RuntimeException("error parsing attribute '$attributeName'='$attributeValue'")
        }

        return descaledValue
    }
}
