/*
 * Runs one puzzle stage with a sleigh and three elves. Image views whose file name matches a
 * constant of T are captured in views and hidden as they are created, and prepareViews then
 * reveals the sleigh and elves and starts the wind sound. Each placed piece is recorded and the
 * elves are raised above it. When the puzzle is done, the completed picture is shown, and 2000 ms
 * later startTheRide hides the pieces, plays and moves the sleigh, and reports completion. Every
 * view must be captured, and setAnimations must have run, before these steps use them, because
 * lookups use !!.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

import android.graphics.PointF
import android.os.Handler
import android.view.View
import android.widget.ImageView
import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.OnPuzzleFinishedCallback
import net.selvalix.elf.puzzleactivity.SoundPlayer
import net.selvalix.elf.puzzleactivity.plugins.MoveAnimation
import net.selvalix.elf.puzzleactivity.plugins.NarratorLauncher
import net.selvalix.elf.puzzleactivity.plugins.PuzzlePlugin
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.farm.R

class Trip006Plugin(
        private val handler: Handler,
        private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
        private val narratorLauncher: NarratorLauncher?,
        private val soundPlayer: SoundPlayer
) : PuzzlePlugin, NarratorBoss.OnStoryPageClosedCallback, View.OnClickListener {

    /**
     * Constant names must equal image file names without extension, since onImageViewCreated
     * matches on name.
     */
    enum class T {
        puzzle_complete, anim_sleigh, sleigh, elfina, olfred, ulfred
    }

    /**
     * Filled only by onImageViewCreated. show, hide and onPiecePlaced use !!, so a constant whose
     * image never arrived throws NullPointerException.
     */
    var views: MutableMap<T, ImageView> = mutableMapOf()
    private var animations: Map<String, ViewAndAnimation>? = null
    /**
     * Kept so startTheRide can hide every placed piece before the sleigh leaves.
     */
    private val placedPieces = mutableListOf<PuzzlePiece>()

    /**
     * Each matched view starts invisible and is revealed later. A file name matching no constant
     * is ignored, and a duplicate match overwrites the earlier view.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for (t in T.values()) {
            if (t.name == image.filenameWithoutExtension) {
                views[t] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun prepareViews() {
        show(T.sleigh)
        show(T.elfina)
        show(T.olfred)
        show(T.ulfred)
        soundPlayer.playSound(R.raw.trip006_wind_and_geschirr)
    }

    override fun onPuzzleFinished() {
        hide(T.sleigh)
        show(T.puzzle_complete)
        // The completed picture stays visible for 2000 ms before the ride starts.
        handler.postDelayed({ startTheRide() }, 2000)
    }

    protected fun startTheRide() {
        soundPlayer.playSound(R.raw.trip006_trotting_away)
        for (piece in placedPieces) {
            piece.hide()
        }
        hide(T.puzzle_complete)
        // Needs setAnimations to have supplied the key "sleigh"; otherwise !! throws.
        animations!!["sleigh"]!!.play()
        val view = views[T.anim_sleigh]!!
        val f = PointF(2.3f, 0f)
        val moveAnimation = MoveAnimation(view, f, 4000L)
        moveAnimation.start()
        // Both delays count from the start of the move. The finish callback fires at 2000 ms,
        // while the sleigh is removed at 3900 ms, just before the 4000 ms move ends; GONE also
        // drops its layout space.
        handler.postDelayed({ view.visibility = View.GONE }, 3900)
        handler.postDelayed({ onPuzzleFinishedCallback.onPuzzleFinishedByPlugin() }, 2000)
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        placedPieces.add(puzzlePiece)
        // keep the elves in front of the placed pieces
        views[T.elfina]!!.bringToFront()
        views[T.olfred]!!.bringToFront()
        views[T.ulfred]!!.bringToFront()
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        return this
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 3f
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    /**
     * Returns true because this plugin reports completion itself, through onPuzzleFinishedByPlugin
     * in startTheRide.
     */
    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike the GONE used at the end of the ride.
     */
    private fun show(e: T) {
        views[e]!!.visibility = View.VISIBLE
    }

    private fun hide(e: T) {
        views[e]!!.visibility = View.INVISIBLE
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
    }

    override fun onScratchSuccess() {
    }

    override fun onPause() {
    }

    override fun onClick(v: View) {
    }

}
