/*
 * Hooks through which a plugin reacts to piece drops and placements, image view creation, pausing,
 * puzzle finishing and scratch success. It also receives animations and the scratch view, and
 * answers policy questions such as dragging, finishing control and thresholds.
 */
package net.selvalix.elf.puzzleactivity.plugins

import android.view.View
import android.widget.ImageView

import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece

internal interface PuzzlePlugin {
    /**
     * The Boolean tells whether the plugin handled the drop.
     */
    fun onPieceDropped(puzzlePiece: PuzzlePiece, view: View):Boolean
    fun onPuzzleFinished()
    fun onImageViewCreated(image: Image, imageView: ImageView)
    fun controlsFinishing(): Boolean
    fun allowsPuzzlePiecesToBeDragged(): Boolean
    fun shouldFinallyHideImagesShownOnPlacement(): Boolean
    fun setAnimations(animations: Map<String, ViewAndAnimation>)
    fun prepareViews()
    fun onPause()
    fun onPiecePlaced(puzzlePiece: PuzzlePiece)
    /**
     * Nullable getters let an implementation supply no value at all.
     */
    fun getPuzzleThresholdFactor(): Float?
    fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener?
    fun getScratchWinPercentage():Float?
    fun setScratchView(scratchableView: ScratchView)
    fun getStoryClosedCallbackReceiver():NarratorBoss.OnStoryPageClosedCallback?
    fun onScratchSuccess()
}
