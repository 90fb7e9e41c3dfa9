/*
 * Parses an SVG scene from a pull parser into images grouped by layer plus a flat list of rects,
 * scaling both by scaleFactor. All parsing happens in the constructor, and IO or XML errors are
 * logged and rethrown, so construction fails. Each g element opens a layer whose name must be one
 * of the enum names passed in, and image elements then append to that layer's list until its
 * closing g.
 */
package net.selvalix.elf.svg

import android.util.Log

import java.io.IOException

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class SvgSceneParser<T : Enum<T>>(
    xrp: XmlPullParser,
    allPossibleValues: List<T>,
    private val scaleFactor: Float,
) {
 /**
  * Keyed by enum name, and every value from allPossibleValues starts with an empty list, so a
  * layer with no images still maps to an empty list.
  */
 private val layerMap: MutableMap<String, MutableList<Image>> = LinkedHashMap()
    private var currentLayerImages: MutableList<Image>? = null

    val rects: MutableList<JRect> = ArrayList()

    init {
        for (e in allPossibleValues) {
            layerMap.put(e.name, ArrayList<Image>())
        }

        parseIt(xrp)
    }

    private fun parseIt(xrp: XmlPullParser) {

        // Last layer opened: unlike currentLayerImages it is not reset at a closing g, so an image
        // after a closed layer passes the first check and fails the second.
        var layer: Layer? = null;

        val parser = ImageParser(scaleFactor)
        val rectParser = JRectParser(scaleFactor)

        try {
            var eventType = xrp.eventType
            var elementCounter = 0
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    val tagName = xrp.name

                    if (tagName == "g") {
                        layer = Layer(xrp)

                        // A layer without a name, or with a name not among the known values, is an error:
                        val layerName: String? = layer!!.layerName;

                        if (layerName == null) {
                            throw RuntimeException("layerName was null: '" + layerName + "'.")
                        }

                        currentLayerImages = layerMap.get(layerName)
                        if (currentLayerImages == null) {
                            throw RuntimeException("Couldn't find list for layer: '" + layerName + "'.")
                        }
                    } else if (tagName == "image") {
                        if (layer == null) {
                            throw RuntimeException("image outside of layer:" + tagName)
                        }
                        val image = parser.buildImageFromAttributes(xrp, layer)

                        // Depth counts images across all layers in document order: the third image
                        // in the file gets depth 2, whatever layer holds it.
                        image.depthLevel = elementCounter
                        elementCounter++

                        if (currentLayerImages == null) {
                            throw RuntimeException("Image outside of layer: " + tagName)
                        }
                        currentLayerImages!!.add(image)
                    } else if (tagName == "rect") {
                        // Rects go into one list regardless of layer, and layer may still be null
                        // here.
                        val rect = rectParser.buildJRectFromAttributes(xrp, layer)
                        rects.add(rect)
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (xrp.name == "g") {
                        currentLayerImages = null
                    }
                }
                eventType = xrp.next()
            }
        } catch (e: IOException) {
            Log.e("Exception", "Unable to parse the scene", e)
            throw e
        } catch (e: XmlPullParserException) {
            Log.e("Exception", "Unable to parse the scene", e)
            throw e
        }
    }

    fun getImages(layer: T): List<Image> {
        return layerMap.get(layer.name) ?: listOf()
    }
}
