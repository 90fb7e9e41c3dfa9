/*
 * An image placed on a named layer, with pixel position and size, file extension and optional
 * colour, state and name attributes. Images sort by depthLevel, and animation frames are
 * recognised by an "anim_" file prefix.
 */
package net.selvalix.elf.svg

import android.graphics.Point

class Image(
    val layerName: String,
    fileNameWithoutExtension: String,
    x: Int,
    y: Int,
    w: Int,
    h: Int,
    val extension: String,
    @JvmField val colorHex: String?,
    val stateImages: String?,
    val nameOverride: String?) : Comparable<Image>
{

    /**
     * This is the only value compareTo uses, and every image starts at 0, so all images compare
     * equal until it is set.
     */
    var depthLevel: Int = 0

    /**
     * Only the first frame's suffix is stripped: "anim_walk_0001" becomes "anim_walk", while
     * "anim_walk_0002" is kept as it is.
     */
    var filenameWithoutExtension: String =
            if (fileNameWithoutExtension.startsWith("anim_") && fileNameWithoutExtension.endsWith("_0001"))
                fileNameWithoutExtension.substring(0, fileNameWithoutExtension.length - 5)
            else
                fileNameWithoutExtension

    @JvmField
    val position: Point = Point(x, y)
    val size: Point = Point(w, h)

    var imageSourceDirectoryOverride: String? = null
    var puzzlePiece: PuzzlePiece? = null

    fun getFileNameWithLayerAndExtension(): String {
        return "$layerName/$filenameWithoutExtension.$extension"
    }

    val isAnimation: Boolean
        get() = filenameWithoutExtension.startsWith("anim_")

    val frameName: String
        get() {
            if(!isAnimation)
                throw RuntimeException("tried to get frame name for non-animation image:$layerName/$filenameWithoutExtension")
            // Both markers are removed wherever they occur, so "anim_walk" gives "walk".
            return filenameWithoutExtension.replace("anim_", "").replace("_0001", "")
        }

    override fun compareTo(another: Image): Int {
        return depthLevel.compareTo(another.depthLevel)
    }

    /**
     * The new filename goes through the same "_0001" stripping in the constructor, and depthLevel,
     * imageSourceDirectoryOverride and puzzlePiece are left unset.
     */
    fun cloneWithDifferentFilename(filename: String): Image {
        // TODO add 'extended' attributes (colorHex, stateImages, nameOverride,...)
        return Image(layerName, filename, position.x, position.y, size.x, size.y, extension, null, null, null)
    }

    fun getAnimationKey(): String {
        // Without a nameOverride this falls back to frameName, which throws for images that are
        // not animations.
        return nameOverride ?: frameName
    }

    val nameForTagOfImageView: String
        get() = nameOverride ?: filenameWithoutExtension
}
