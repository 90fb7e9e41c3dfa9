/*
 * Runs a staged scene in which a pigeon is brought into a cabin and a window is scratched open.
 * Outside, a looping pigeon animation plays until the TRIP002 story page closes. Then the pigeon
 * becomes a puzzle piece, and placing it switches to the cabin interior and opens the scratch
 * view. A successful scratch plays the window animation and, after a delay, shows TRIP002_C, whose
 * closing finishes the puzzle. `setAnimations`, `setScratchView` and `onImageViewCreated` must all
 * run before `prepareViews`, because later steps dereference their results with `!!`.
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
import net.selvalix.elf.puzzleactivity.plugins.MarkerAlphaAnimation
import net.selvalix.elf.puzzleactivity.plugins.NarratorLauncher
import net.selvalix.elf.puzzleactivity.plugins.PuzzlePlugin
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.farm.R

class Trip002Plugin(private val handler: Handler,
                    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
                    private val narratorLauncher: NarratorLauncher,
                    private val soundPlayer: SoundPlayer) : PuzzlePlugin, OnStoryPageClosedCallback {

    /**
     * Keyed by animation name; the keys "pidgeon" and "window" must be present, or `prepareViews`
     * and `onScratchSuccess` throw.
     */
    private var animations: Map<String, ViewAndAnimation>? = null
    /**
     * The only story page whose closing can advance the scene; any other closed page is ignored.
     */
    private var expectedStoryTrigger: StoryPage? = null
    private var cabinMarkerAnimation: MarkerAlphaAnimation? = null
    private var scratchableView: ScratchView? = null
    /**
     * Filled only by `onImageViewCreated`; `show` and `hide` throw if an element's image was never
     * created.
     */
    var views: EnumMap<Element, ImageView> = EnumMap(Element::class.java)

    enum class Element {
        pidgeon_0001,
        cabin_bg,
        window,
        elfina_0001,
        elfina_0002,
        pidgeon_0002,
        anim_pidgeon,
        anim_window,
        cabin_highlight,
        pidgeon
    }

    /**
     * Matches the image file name, without its extension, against each enum constant's name. A
     * match is stored and hidden until a later step shows it; images with no matching constant are
     * left untouched.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        Element.values().forEach {
            if (it.name == image.filenameWithoutExtension) {
                views[it] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun prepareViews() {
        expectedStoryTrigger = StoryPage.TRIP002
        show(Element.cabin_bg)
        show(Element.anim_pidgeon)
        animations!!["pidgeon"]!!.playInLoop(500)

        // The marker is created here but only started once TRIP002 closes, in
        // `showPidgeonPuzzlePiece`.
        cabinMarkerAnimation = MarkerAlphaAnimation(views[Element.cabin_highlight]!!, handler)
        // The scratch surface stays hidden until the scene moves inside the cabin.
        scratchableView!!.visibility = View.INVISIBLE
        soundPlayer.playSound(R.raw.trip002_outsidewind)
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        // Only the piece named "pidgeon" has an effect; any other placed piece is ignored.
        if ("pidgeon" == puzzlePiece.name) {
            puzzlePiece.hide()
            switchToInsideOfCabin()
        }
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    override fun getStoryClosedCallbackReceiver(): OnStoryPageClosedCallback {
        return this
    }

    /**
     * Closing TRIP002 moves the trigger to TRIP002_B and reveals the piece. Closing TRIP002_B
     * matches the trigger but has no branch, so the scene waits for the scratch. Closing TRIP002_C
     * finishes the puzzle.
     */
    override fun onStoryPageClosed(storyPage: StoryPage) {
        if (storyPage == expectedStoryTrigger) {
            when (storyPage) {
                StoryPage.TRIP002 -> {
                    expectedStoryTrigger = StoryPage.TRIP002_B
                    showPidgeonPuzzlePiece()
                }
                StoryPage.TRIP002_C -> completeThePuzzle()
                else -> {}
            }
        }
    }

    private fun showPidgeonPuzzlePiece() {
        hide(Element.anim_pidgeon)
        show(Element.pidgeon)

        cabinMarkerAnimation!!.start()
    }

    /**
     * Stops the highlight marker before the outside background is hidden, then reveals the scratch
     * surface over the window. The knock sound comes 1400 ms after the switch, while the narrator
     * is shown straight away.
     */
    private fun switchToInsideOfCabin() {
        cabinMarkerAnimation!!.stopAndHide()
        hide(Element.cabin_bg)
        scratchableView!!.visibility = View.VISIBLE
        show(Element.window)
        show(Element.elfina_0001)
        show(Element.pidgeon_0001)

        handler.postDelayed({
            soundPlayer.playSound(R.raw.trip002_pidgeon_knocking)
        }, 1400)

        narratorLauncher.showNarrator(StoryPage.TRIP002_B)
    }

    private fun completeThePuzzle() {
        onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
    }

    private fun show(e: Element) {
        views[e]!!.visibility = View.VISIBLE
    }

    private fun hide(e: Element) {
        views[e]!!.visibility = View.INVISIBLE
    }

    override fun setScratchView(scratchableView: ScratchView) {
        this.scratchableView = scratchableView
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 3f
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return true
    }

    override fun onScratchSuccess() {
        // Swaps the static window and the scratch surface for the animated window. After 3000 ms,
        // the characters are swapped and the last story page opens.
        hide(Element.window)
        scratchableView!!.visibility = View.INVISIBLE
        show(Element.anim_window)
        animations!!["window"]!!.play()
        soundPlayer.playSound(R.raw.trip002_window_open)

        handler.postDelayed({
            onWindowFreigekratzt()
        }, 3000)
    }

    protected fun onWindowFreigekratzt() {
        hide(Element.pidgeon_0001)
        show(Element.pidgeon_0002)
        hide(Element.elfina_0001)
        show(Element.elfina_0002)

        narratorLauncher.showNarrator(StoryPage.TRIP002_C)
        // Arms TRIP002_C, so that its closing reaches `completeThePuzzle`.
        expectedStoryTrigger = StoryPage.TRIP002_C
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    override fun controlsFinishing(): Boolean {
        // Finishing is driven by this scene through `onPuzzleFinishedByPlugin`, not by piece
        // placement alone.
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
