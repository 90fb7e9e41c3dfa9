package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.graphics.PointF
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import net.selvalix.elf.main.StatefulImageView

/**
 * Needs every view from wool01 to wool25 and woolGround01 present, otherwise construction throws
 * or fails the cast.
 */
class Wool(val parent: Farm010Plugin, callback: OnSheepCompletelySheared) {

    var callback: OnSheepCompletelySheared? = callback

    //when all the wool got cutted, then the callback will be fired. When this variable is true and the wool got cutted again, then nothing will happen (including the callback)
    var isSheared = false

    //save all wool parts
    val woolParts = mutableListOf<WoolPart>()

    //save the wool on the ground
    val woolOnGround: StatefulImageView

    init {
        //fill collection with all parts of the sheep
        for (t in arrayOf(
            T.wool01,
            T.wool02,
            T.wool03,
            T.wool04,
            T.wool05,
            T.wool06,
            T.wool07,
            T.wool08,
            T.wool09,
            T.wool10,
            T.wool11,
            T.wool12,
            T.wool13,
            T.wool14,
            T.wool15,
            T.wool16,
            T.wool17,
            T.wool18,
            T.wool19,
            T.wool20,
            T.wool21,
            T.wool22,
            T.wool23,
            T.wool24,
            T.wool25,
        )) {
            // A missing view throws here rather than leaving a gap in the parts list.
            val view = parent.views[t] as ImageView? ?: throw IllegalStateException("view null for '$t'.")
            woolParts.add(WoolPart(view))
        }

        //load the image that shows the wool on the ground
        woolOnGround = parent.views[T.woolGround01] as StatefulImageView
    }

    //the razor was put on some wool. First it is checking, if any parts of the wool can be cut.
    //After that it's checking, if all the parts are cut off then it will fire the onCompleted-event
    //last, it's updating the image of the cutted wool.
    //also when all wool got sheared, then it won't has any effect on wool.
    fun cutWithRazor(imageView: ImageView) {
        // Once sheared, further cuts neither change the parts nor update the ground image.
        if (isSheared) return
        //first: cut wool and check if every wool got removed
        var counterCutted = 0
        var counterAll = 0
        woolParts.forEach { part ->
            part.cut(imageView)
            // A part counts as cut only once it is hidden, not while its energy is still falling.
            if (part.imageView.visibility == View.GONE) counterCutted++
            counterAll++
        }
        //second: if all is cutted, then fire the onCompleted-event
        if (counterCutted == counterAll) {
            // isSheared is set only when a callback exists, so without a callback cutting keeps
            // running after all parts are gone.
            if (callback != null) {
                onCuttingComplete()//fire event
                isSheared = true
            }
        }
        //third: update the wool on the ground
        updateWoolOnGround(counterCutted.toFloat() / counterAll.toFloat())
    }

    //update the image of 'woolOnGround' depending on the percentage and clear it when there is no wool on the ground
    private fun updateWoolOnGround(percentageCut: Float) {
        // Thresholds are checked from highest down; for example 12 of 25 cut is 0.48, which shows
        // woolGround03. At 4 of 25, 0.16, nothing shows.
        when {
            percentageCut > 0.90f -> woolOnGround.showImageForState("woolGround05").visibility = View.VISIBLE
            percentageCut > 0.70f -> woolOnGround.showImageForState("woolGround04").visibility = View.VISIBLE
            percentageCut > 0.45f -> woolOnGround.showImageForState("woolGround03").visibility = View.VISIBLE
            percentageCut > 0.30f -> woolOnGround.showImageForState("woolGround02").visibility = View.VISIBLE
            percentageCut > 0.16f -> woolOnGround.showImageForState("woolGround01").visibility = View.VISIBLE
            else -> woolOnGround.visibility = View.GONE
        }
    }

    private fun onCuttingComplete() {
        callback?.onCompleted()
        // The callback is cleared after firing so completion is reported at most once.
        callback = null
    }

    fun showWoolPieces() {
        woolParts.forEach { it.show() }
    }

    fun hide() {
        woolParts.forEach { it.hide() }
    }

    inner class WoolPart(val imageView: ImageView) {

        //energy left before this part is cut off
        private var energy: Float = 0f

        //this will load the 'WoolPart' to the screen and initializing the 'eating energy'
        fun show() {
            imageView.visibility = View.VISIBLE
            imageView.bringToFront()
            // Energy starts at 1, so a part needs about 1.2 seconds at full cutting speed to
            // disappear.
            energy = 1f
        }

        //reduce the energy; when it drops below zero, the 'WoolPart' gets hidden
        fun eatEnergy(secondsPassed: Float) {
            // Dividing by 1.2 means one second of full speed removes about 0.83 energy.
            energy -= secondsPassed / 1.2f
            if (energy < 0f && imageView.visibility == View.VISIBLE) imageView.visibility = View.GONE
        }

        fun cut(razorImageView: ImageView) {
            // The multiplier reaches 1 at a quarter of the razor's width from the part's center;
            // with a 200 px razor, 25 px away gives 0.5 and half speed, 50 px or more gives
            // nothing. Each cut is one 333 ms tick of the razor, so it passes a third of a second.
            var multiplier = getDistanceBetweenXandCenterOfB(razorImageView, imageView) / (razorImageView.width / 4F)
            if (multiplier > 1f) multiplier = 1f//maximum multiplier
            eatEnergy((1f - multiplier * 1f) * 0.333f)//default speed, for low multiplier or 0.0 speed for high multiplier
        }

        //calculate the distance between the top-left corner of 'x' and the center of 'b'
        private fun getDistanceBetweenXandCenterOfB(x: ImageView, b: ImageView): Float {
            // Both views must use FrameLayout margins for their position, otherwise this cast
            // fails.
            val layoutX = x.layoutParams as FrameLayout.LayoutParams
            val xX = layoutX.leftMargin //this is not the center but a corner
            val xY = layoutX.topMargin //this is not the center but a corner
            val layoutB = b.layoutParams as FrameLayout.LayoutParams
            val xB = layoutB.leftMargin + b.width / 2
            val yB = layoutB.topMargin + b.height / 2
            return PointF.length((xX - xB).toFloat(), (xY - yB).toFloat())
        }

        fun hide() {
            imageView.visibility = View.GONE
        }
    }
}
