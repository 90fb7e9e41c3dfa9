/*
 * Reads the layer name of an SVG group element at the parser's current position, from its Inkscape
 * namespace attributes.
 */
package net.selvalix.elf.svg

import java.util.Locale

import org.xmlpull.v1.XmlPullParser

class Layer (xrp: XmlPullParser) {

    // lower-cased label of an inkscape layer group
    var layerName: String? = null

    companion object {
        const val INKSCAPE = "http://www.inkscape.org/namespaces/inkscape"
    }

    init {
        val groupMode = xrp.getAttributeValue(INKSCAPE, "groupmode")
        // Only groups whose groupmode is "layer" get a name, so other groups keep null, which
        // ImageParser rejects.
        if ("layer" == groupMode)
            // Locale.US keeps the lower-casing the same on every device, so "Background" always
            // becomes "background".
            layerName = xrp.getAttributeValue(INKSCAPE, "label").lowercase(Locale.US)
    }
}
