/*
 * Loads an SVG scene from assets, groups its images by named layer and builds puzzle pieces by
 * matching image names across layers. The init block parses the file, closes the asset container,
 * stores seven layers for lookup and then builds the pieces. A null context fails at the !!.
 * Construction also throws if the file is missing or unparseable, or if a non-'from' piece layer
 * holds a name with no matching 'from' image.
 */
package net.selvalix.elf.puzzleactivity

import android.content.Context

import net.selvalix.elf.scratchingactivity.Scratchable
import net.selvalix.elf.svg.AssetXmlParserContainer
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.elf.svg.SvgSceneParser

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class PuzzleSvgFileParser(context: Context?, scaleFactor: Float, svgFileName: String) {

    /**
     * Every constant is passed, in declaration order, to SvgSceneParser.
     */
    enum class PuzzleLayers() {
        background,
        hide_on_placement,
        from,
        to,
        show_on_placement,
        show_on_completion,
        hide_on_completion,
        show_while_held,
        scratchables,
        foreground,
        overlay
    }

    /**
     * Keyed by filenameWithoutExtension of the 'from' images.
     */
    val pieces: Map<String, PuzzlePiece>
    /**
     * Only the seven layers copied in init are stored; getLayerImages returns an empty list for
     * the rest.
     */
    private val layers: Map<PuzzleLayers, List<Image>>

    init {
        val xmlPullParserContainer = AssetXmlParserContainer(context!!)
        val parser: SvgSceneParser<PuzzleLayers> = try {
            val xp = xmlPullParserContainer.getParser(svgFileName)
                ?: throw RuntimeException("Could not get parser for file '$svgFileName'. Probably doesnt exist...")

            // Namespace processing is switched on before SvgSceneParser reads the parser.
            xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
            SvgSceneParser(xp, PuzzleLayers.values().toList(), scaleFactor)
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
            throw Exception("Unable to load scene: '$svgFileName'.")
        } finally {
            // Runs whether or not parsing succeeded.
            xmlPullParserContainer.close()
        }

        // copy layer images into a read-only map
        val hashMap = mutableMapOf<PuzzleLayers, List<Image>>()
        hashMap[PuzzleLayers.background] = parser.getImages(PuzzleLayers.background)
        hashMap[PuzzleLayers.foreground] = parser.getImages(PuzzleLayers.foreground)
        hashMap[PuzzleLayers.scratchables] = parser.getImages(PuzzleLayers.scratchables)
        hashMap[PuzzleLayers.overlay] = parser.getImages(PuzzleLayers.overlay)
        hashMap[PuzzleLayers.hide_on_placement] = parser.getImages(PuzzleLayers.hide_on_placement)
        hashMap[PuzzleLayers.show_on_completion] = parser.getImages(PuzzleLayers.show_on_completion)
        hashMap[PuzzleLayers.hide_on_completion] = parser.getImages(PuzzleLayers.hide_on_completion)
        layers = hashMap

        val fromImages = parser.getImages(PuzzleLayers.from)
        val toImages = parser.getImages(PuzzleLayers.to)
        val imageToShowWhenThePieceWasPlaced = parser.getImages(PuzzleLayers.show_on_placement)
        // hide_on_placement feeds both the layers map and the pieces.
        val imagesToHideWhenThePieceWasPlaced: List<Image> = parser.getImages(PuzzleLayers.hide_on_placement)
        val imageViewToDrawWhileHeld = parser.getImages(PuzzleLayers.show_while_held)
        pieces = createPuzzlePieces(fromImages, toImages, imageToShowWhenThePieceWasPlaced, imagesToHideWhenThePieceWasPlaced, imageViewToDrawWhileHeld)
    }

    /**
     * 'From' images define the pieces. Every image in the other lists must share a name with one
     * of them, or a RuntimeException is thrown. For a duplicate name, the later image replaces the
     * earlier one. For example, images named "rock" in from and to form one piece holding both.
     */
    private fun createPuzzlePieces(fromImages: List<Image>,
                                   toImages: List<Image>,
                                   imageToShowWhenThePieceWasPlaced: List<Image>,
                                   imagesToHideWhenThePieceWasPlaced: List<Image>,
                                   imageViewToDrawWhileHeld: List<Image>): Map<String, PuzzlePiece>
    {
        val states = mutableMapOf<String, PuzzlePiece>()
        // Must run first, since the later loops look up pieces created here.
        fromImages.forEach {
            val justname = it.filenameWithoutExtension
            val puzzlePiece = PuzzlePiece(justname)
            puzzlePiece.from = it
            states[justname] = puzzlePiece
        }
        toImages.forEach {
            val justname = it.filenameWithoutExtension
            val ci = states[justname] ?: throw RuntimeException("no FROM piece found for TO piece with" +
                    " justname='"+justname+"'.")
            ci.to = it
        }
        imageToShowWhenThePieceWasPlaced.forEach {
            val justname = it.filenameWithoutExtension
            val ci = states[justname] ?: throw RuntimeException("no FROM piece found for PLACED piece with" +
                        " justname='"+justname+"'.")
            ci.imageToShowWhenPieceWasPlaced = it
        }
        imagesToHideWhenThePieceWasPlaced.forEach {
            val justname = it.filenameWithoutExtension
            val ci = states[justname] ?: throw RuntimeException("no FROM piece found for REPLACED piece with" +
                        " justname='"+justname+"'.")
            ci.imageToHideWhenPieceWasPlaced = it
        }
        imageViewToDrawWhileHeld.forEach {
            val justname = it.filenameWithoutExtension
            val ci = states[justname] ?: throw RuntimeException("no FROM piece found for SHOW_WHILE_HELD piece with" +
                        " justname='"+justname+"'.")
            ci.imageToDrawWhileHeld= it
        }
        return states
    }

    /**
     * Returns an empty list for from, to, show_on_placement and show_while_held, which init never
     * copies.
     */
    fun getLayerImages(layer: PuzzleLayers): List<Image> {
        return layers[layer] ?: emptyList()
    }

    /**
     * init always stores the scratchables entry, so the !! does not throw. Each call wraps every
     * image in a new Scratchable.
     */
    fun getScratchables(): List<Scratchable> {
        val imageList = layers[PuzzleLayers.scratchables]!!
        val scratchables: MutableList<Scratchable> = ArrayList()
        for (image in imageList) {
            scratchables.add(Scratchable(image))
        }
        return scratchables
    }

}
