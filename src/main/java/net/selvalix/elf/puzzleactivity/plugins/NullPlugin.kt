/*
 * PuzzlePlugin that adds no behaviour. Every callback is empty and drops are reported as not
 * handled. Pieces may be dragged, images shown on placement are hidden at the end, and the
 * threshold factor is 1.0. The back-button listener, scratch win percentage and story callback are
 * all null.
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

internal class NullPlugin : PuzzlePlugin {
    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View) = false
    override fun onPuzzleFinished() {}
    override fun onImageViewCreated(image: Image, imageView: ImageView) {}
    /**
     * The plugin does not take over finishing the puzzle.
     */
    override fun controlsFinishing() = false
    override fun allowsPuzzlePiecesToBeDragged() = true
    override fun shouldFinallyHideImagesShownOnPlacement() = true
    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {}
    override fun prepareViews() {}
    override fun onPause() {}
    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {}
    /**
     * A factor of 1.0 rather than null, so a value is always supplied.
     */
    override fun getPuzzleThresholdFactor(): Float? = 1.0f
    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? = null
    override fun getScratchWinPercentage(): Float? = null
    override fun setScratchView(scratchableView: ScratchView) {}
    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback? = null
    override fun onScratchSuccess() {}
}
