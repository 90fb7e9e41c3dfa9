/*
 * Runs a leaf-pulling scene with seven leaves over a sleeping Elfina. Dragging is blocked until
 * the TRIP003 story page closes; then a highlight loops and each dropped piece removes its view
 * and adds one to a counter. The counter's parity sets the sound and Elfina's face, and at seven
 * she gives a thumbs-up. After 3000 ms, TRIP003_B is shown, and its closing finishes the puzzle.
 * `expectedStoryTrigger` makes sure only the awaited story page moves the scene forward.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

import android.os.Handler
import android.view.View
import android.widget.ImageView

import java.util.EnumMap

import net.selvalix.elf.main.StageButtonsBoss.OnBackButtonClickedListener
import net.selvalix.elf.narrator.NarratorBoss.OnStoryPageClosedCallback
import net.selvalix.elf.narrator.NarratorBoss.StoryPage
import net.selvalix.elf.puzzleactivity.OnPuzzleFinishedCallback
import net.selvalix.elf.puzzleactivity.SoundPlayer
import net.selvalix.elf.puzzleactivity.plugins.NarratorLauncher
import net.selvalix.elf.puzzleactivity.plugins.PuzzlePlugin
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.farm.R

class Trip003Plugin(private val handler: Handler,
                    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
                    private val narratorLauncher: NarratorLauncher,
                    private val soundPlayer: SoundPlayer) : PuzzlePlugin, OnStoryPageClosedCallback {

    private var animations: Map<String, ViewAndAnimation>? = null

    private var expectedStoryTrigger: StoryPage? = null
    var views: EnumMap<Element, ImageView> = EnumMap(Element::class.java)
    /**
     * Counts removed leaves from 0 up to 7; it is reset in `prepareViews`, and the count 7
     * triggers the ending.
     */
    private var leafsHidden = 0
    /**
     * Gates both `onPieceDropped` and `allowsPuzzlePiecesToBeDragged`; it becomes true only after
     * TRIP003 closes.
     */
    private var canAlreadyClickOnFlower = false

    enum class Element {
        elfina_start,
        elfina_sad,
        elfina_happy,
        elfina_thumbsup,
        leaf_0001,
        leaf_0002,
        leaf_0003,
        leaf_0004,
        leaf_0005,
        leaf_0006,
        leaf_0007,
        anim_highlight
    }

    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        Element.values().forEach {
            if (it.name == image.filenameWithoutExtension) {
                views[it] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Reset here so a repeated run starts from seven visible leaves, a zero count and dragging
     * blocked.
     */
    override fun prepareViews() {
        show(Element.elfina_start)
        show(Element.leaf_0001)
        show(Element.leaf_0002)
        show(Element.leaf_0003)
        show(Element.leaf_0004)
        show(Element.leaf_0005)
        show(Element.leaf_0006)
        show(Element.leaf_0007)
        leafsHidden = 0
        expectedStoryTrigger = StoryPage.TRIP003
        canAlreadyClickOnFlower = false

        soundPlayer.playSound(R.raw.trip003_background_snore)
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        // This is not used in here
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    override fun getStoryClosedCallbackReceiver(): OnStoryPageClosedCallback {
        return this
    }

    /**
     * TRIP003 starts the looping highlight and unlocks dragging. TRIP003_B is only awaited after
     * all seven leaves are gone, and its closing finishes the puzzle.
     */
    override fun onStoryPageClosed(storyPage: StoryPage) {
        if (storyPage == expectedStoryTrigger) {
            when (storyPage) {
                StoryPage.TRIP003 -> {
                    show(Element.anim_highlight)
                    animations!!["highlight"]!!.playInLoop(20)

                    canAlreadyClickOnFlower = true
                }
                StoryPage.TRIP003_B -> completeThePuzzle()
                else -> {}
            }
        }
    }

    private fun completeThePuzzle() {
        onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
    }

    override fun onScratchSuccess() {
        // This is not used in here
    }


    /**
     * Returns false until dragging is unlocked. After that, every drop counts, whichever piece it
     * is. The view is removed from layout (GONE), its tag is cleared, and the piece is marked as
     * placed.
     */
    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        if (canAlreadyClickOnFlower) {

            // The highlight is stopped only on the first removal, while the count is still 0.
            if (leafsHidden == 0) {
                animations!!["highlight"]!!.stop(true)
            }

            v.visibility = View.GONE
            v.tag = null
            puzzlePiece.isSuccessFullyPlaced = true
            leafsHidden++

            if (leafsHidden % 2 == 0) {
                soundPlayer.playSound(R.raw.trip003_pull_bad)
            } else {
                soundPlayer.playSound(R.raw.trip003_pull1)
            }

            updateElfina()
            checkIfAllLeavesWereHidden()

            return true
        } else {
            return false
        }
    }

    private fun updateElfina() {
        hide(Element.elfina_start)
        // Follows the same parity as the sound: after 1 pull Elfina is happy, after 2 she is sad.
        // The start pose is hidden on every pull.
        if (leafsHidden % 2 == 0) {
            show(Element.elfina_sad)
            hide(Element.elfina_happy)
        } else {
            show(Element.elfina_happy)
            hide(Element.elfina_sad)
        }
    }

    private fun checkIfAllLeavesWereHidden() {
        // Only the exact count 7 ends the scene, and the thumbs-up replaces both faces.
        if (leafsHidden == 7) {
            hide(Element.elfina_sad)
            hide(Element.elfina_happy)
            soundPlayer.playSound(R.raw.trip003_happy_laugh)
            show(Element.elfina_thumbsup)

            // The trigger is armed together with the delayed narrator page, so an earlier close of
            // TRIP003_B is ignored.
            handler.postDelayed(Runnable {
                narratorLauncher.showNarrator(StoryPage.TRIP003_B)
                expectedStoryTrigger = StoryPage.TRIP003_B
            }, 3000)
        }
    }

    private fun show(e: Element) {
        views.get(e)!!.visibility = View.VISIBLE
    }

    private fun hide(e: Element) {
        views.get(e)!!.visibility = View.INVISIBLE
    }

    override fun setScratchView(scratchableView: ScratchView) {
        // Not used
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 1f
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        // Dragging follows the same gate that `onPieceDropped` checks.
        return canAlreadyClickOnFlower
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return true
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun onPuzzleFinished() {

    }

    override fun onPause() {

    }

    override fun getOnBackButtonClickedListener(): OnBackButtonClickedListener? {
        return null
    }
}
