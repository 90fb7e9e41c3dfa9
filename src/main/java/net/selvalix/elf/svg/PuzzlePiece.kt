/*
 * Holds the state of one draggable puzzle piece: its source and target images, the views to show
 * or hide once it is placed, and an alternate drawable to show while it is held. onPuzzleDown
 * saves the view's current drawable before swapping in the held one, and onPuzzleUp puts it back,
 * so the two calls work as a pair.
 */
package net.selvalix.elf.svg

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import net.selvalix.elf.main.SafeBitmapDrawable

class PuzzlePiece(val name: String) {
    var from: Image? = null
    var to: Image? = null
    var isTargetUsed: Boolean = false
    var isSuccessFullyPlaced: Boolean = false

    var imageViewToShowWhenPieceWasPlaced: ImageView? = null
    var imageToShowWhenPieceWasPlaced: Image? = null
    var imageViewToHideWhenPieceWasPlaced: ImageView? = null
    var imageToHideWhenPieceWasPlaced: Image? = null

    var imageToDrawWhileHeld: Image? = null
    var drawableToShowWhileHeld: SafeBitmapDrawable? = null

    var imageViewForPuzzlePiece: ImageView? = null

    private var defaultDrawable: Drawable? = null

    /**
     * Builds a new Image from from's layer name, file name, position and extension, passing 0 and
     * null for the remaining arguments; from must be set or this throws.
     */
    fun asImage(): Image {
        val f: Image = from!!

        return Image(
            f.layerName,
            f.filenameWithoutExtension,
            f.position.x,
            f.position.y,
            0,
            0,
            f.extension,
            null,
            null,
            null
        )
    }

    fun setImageToShowWhenThePieceWasPlaced(placedImage: Image?) {
        imageToShowWhenPieceWasPlaced = placedImage
    }

    fun hide() {
        imageViewToShowWhenPieceWasPlaced?.visibility = View.GONE
        imageViewToHideWhenPieceWasPlaced?.visibility = View.GONE
        imageViewForPuzzlePiece?.visibility = View.GONE
    }

    fun onPuzzleDown() {
        if (drawableToShowWhileHeld != null) {
            defaultDrawable = imageViewForPuzzlePiece!!.getDrawable();
            imageViewForPuzzlePiece!!.setImageDrawable(drawableToShowWhileHeld)
        }
    }

    fun onPuzzleUp() {
        // Restores only after onPuzzleDown has made a swap, then clears the saved drawable so a
        // second release does nothing.
        if (defaultDrawable != null) {
            imageViewForPuzzlePiece!!.setImageDrawable(defaultDrawable)
            defaultDrawable = null
        }
    }

    val isVisible: Boolean
        get() = imageViewForPuzzlePiece!!.visibility == View.VISIBLE
}
