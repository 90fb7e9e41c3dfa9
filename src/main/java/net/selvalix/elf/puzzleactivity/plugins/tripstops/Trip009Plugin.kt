/*
 * Runs a scene with a looping flame animation in which each placed piece only plays a sound. When
 * the puzzle finishes, the sad elves and plain background give way to happy elves and a fire
 * background, the flame loop is replaced by a fire loop, and the finish is reported after a delay.
 * Views are captured by matching image file names to the T constants. setAnimations must provide
 * "flamme" and "fire" before prepareViews runs.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

import android.os.Handler
import android.view.View
import android.widget.ImageView

import java.util.EnumMap

import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.OnPuzzleFinishedCallback
import net.selvalix.elf.puzzleactivity.SoundPlayer
import net.selvalix.elf.puzzleactivity.plugins.NarratorLauncher
import net.selvalix.elf.puzzleactivity.plugins.PuzzlePlugin
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.farm.R

class Trip009Plugin(private val handler: Handler,
                    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
                    narratorLauncher: NarratorLauncher?,
                    private val soundPlayer: SoundPlayer)
    : PuzzlePlugin, NarratorBoss.OnStoryPageClosedCallback, View.OnClickListener {
    /**
     * Filled by onImageViewCreated; show and hide dereference entries with !!, so a T constant
     * with no matching image throws when used.
     */
    var views = EnumMap<T, ImageView>(T::class.java)
    private var animations: Map<String, ViewAndAnimation>? = null
    /**
     * Started in prepareViews and stopped in onPuzzleFinished; both dereference it with !!.
     */
    private var flammeAnim: ViewAndAnimation? = null
    private var fireAnim: ViewAndAnimation? = null

    enum class T {
        trip009_background,
        trip009_background_fire,
        elfs_happy,
        elfs_sad,
        anim_flamme,
        anim_fire
    }

    /**
     * Matching views start invisible, and a later image with the same name replaces an earlier
     * one.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for (viewId in T.values()) {
            if (viewId.name == image.filenameWithoutExtension) {
                views[viewId] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun onClick(v: View) {}

    override fun prepareViews() {
        // Throws if setAnimations was not called first or the map has no "flamme" entry.
        flammeAnim = animations!!["flamme"]
        flammeAnim!!.playInLoop(400)

        // Not dereferenced here, so a missing "fire" entry only fails later in onPuzzleFinished.
        fireAnim = animations!!["fire"]

        show(T.trip009_background)
        show(T.elfs_sad)
        soundPlayer.playSound(R.raw.trip009_intro_wind)

    }

    /**
     * Every piece plays the same sound whatever its name.
     */
    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        soundPlayer.playSound(R.raw.trip007_log_placed2)
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    /**
     * Since controlsFinishing returns true, the end of the puzzle is reported by the delayed
     * callback at the bottom of this method.
     */
    override fun onPuzzleFinished() {
        hide(T.elfs_sad)
        show(T.elfs_happy)

        soundPlayer.playSound(R.raw.trip009_fire_and_musik)

        hide(T.trip009_background)
        show(T.trip009_background_fire)

        // Raises the fire animation's view above its siblings so the newly shown background does
        // not cover it.
        views[T.anim_fire]!!.bringToFront()

        flammeAnim!!.stop(true)
        fireAnim!!.playInLoop(400)

        // Keeps the fire scene on screen for 4400 ms before reporting the finish.
        handler.postDelayed({
            onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
        }, 4400)

    }

    override fun getPuzzleThresholdFactor(): Float {
        return 2f
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    /**
     * Returns null, so no story-page callback receiver is offered for this scene.
     */
    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback? {
        return null
    }

    override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {}

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return true
    }

    override fun onPause() {}

    override fun setScratchView(scratchableView: ScratchView) {}

    override fun getOnBackButtonClickedListener(): Nothing? {
        return null
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    override fun getScratchWinPercentage(): Nothing? {
        return null
    }

    override fun onScratchSuccess() {

    }

    /**
     * Throws a NullPointerException if no image matched this constant.
     */
    private fun show(e: T) {
        views[e]!!.visibility = View.VISIBLE
    }

    private fun hide(e: T) {
        views[e]!!.visibility = View.INVISIBLE
    }
}
