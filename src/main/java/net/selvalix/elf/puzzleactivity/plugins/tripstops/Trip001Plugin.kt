/*
 * Runs a scripted letter-sending puzzle: narrator pages and dropped puzzle pieces move it forward
 * step by step by switching the visibility of named image views and starting sounds and
 * animations. prepareViews must run first, because it sets the first expected story page and
 * builds the highlight marker. After that, onStoryPageClosed and onPiecePlaced take turns. Closing
 * each expected page reveals the next piece to drag, and placing a piece shows the next page or
 * the next pieces. Delayed steps go through the shared handler, and closing the last page reports
 * completion through onPuzzleFinishedCallback.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

import android.graphics.PointF
import android.os.Handler
import android.view.View
import android.widget.ImageView

import java.util.EnumMap

import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.OnPuzzleFinishedCallback
import net.selvalix.elf.puzzleactivity.SoundPlayer
import net.selvalix.elf.puzzleactivity.plugins.MarkerAlphaAnimation
import net.selvalix.elf.puzzleactivity.plugins.MoveAnimation
import net.selvalix.elf.puzzleactivity.plugins.NarratorLauncher
import net.selvalix.elf.puzzleactivity.plugins.PuzzlePlugin
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.farm.R

class Trip001Plugin(
    private val handler: Handler,
    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
    private val narratorLauncher: NarratorLauncher,
    private val soundPlayer: SoundPlayer
): PuzzlePlugin,
    NarratorBoss.OnStoryPageClosedCallback {

    /**
     * Filled by onImageViewCreated, keyed by the element whose name equals an image's file name.
     * Every later lookup uses !!, so each element used below needs a matching image or that lookup
     * throws.
     */
    var views: EnumMap<Elements, ImageView> = EnumMap(Elements::class.java)
    // the story page whose closing advances the puzzle to its next step
    private var expectedStoryTrigger: NarratorBoss.StoryPage? = null
    /**
     * Filled only by setAnimations; the code reads the keys "rosa" and "pigeon".
     */
    private var animations: MutableMap<String, ViewAndAnimation> = mutableMapOf()
    /**
     * Both highlight fields are set in prepareViews and dereferenced with !!, so prepareViews must
     * run before page TRIP001 closes or the paper is placed.
     */
    private var letterHighlightView: ImageView? = null
    private var letterMarkerAlphaAnimation: MarkerAlphaAnimation? = null

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return true
    }

    /**
     * Each view with a matching element is stored and hidden, so every element starts invisible
     * until a step shows it. Images whose names match no element are left as they are.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        Elements.values().forEach {
            if (it.name == image.filenameWithoutExtension) {
                views[it] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 3.0f
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    /**
     * Piece names other than these four fall through and do nothing.
     */
    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        when(puzzlePiece.name){
            "stamp" -> {
                puzzlePiece.hide()
                onStampApplied()
            }
            "letter_folded" -> {
                puzzlePiece.hide()
                onLetterPlacedInEnvelope()
            }
            "envelope_stamped" -> {
                puzzlePiece.hide()
                onLetterGivenToPidgeon()
            }
            "paper" -> {
                puzzlePiece.hide()
                onPaperPlaced()
            }
        }
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    /**
     * Only rosa_start is made visible here; everything else waits for the first story page to
     * close.
     */
    override fun prepareViews() {
        expectedStoryTrigger = NarratorBoss.StoryPage.TRIP001
        views[Elements.rosa_start]!!.visibility = View.VISIBLE
        letterHighlightView = views[Elements.letter_highlight]
        letterMarkerAlphaAnimation = MarkerAlphaAnimation(letterHighlightView!!, handler)

        soundPlayer.playSound(R.raw.trip001_wind_and_grillen)
    }

    /**
     * Swaps pigeon_start for pigeon_end right away. After 600 ms it hides pigeon_end and starts
     * the looping pigeon animation, which then takes over the scene.
     */
    private fun onLetterGivenToPidgeon() {
        views[Elements.envelope_stamped]!!.visibility = View.INVISIBLE
        views[Elements.pigeon_start]!!.visibility = View.INVISIBLE
        views[Elements.pigeon_end]!!.visibility = View.VISIBLE

        soundPlayer.playSound(R.raw.trip001_give_to_pidgeon)

        handler.postDelayed({

            views[Elements.pigeon_end]!!.visibility = View.INVISIBLE
            animations["pigeon"]?.playInLoop(50)

            onPidgeonAnimStarted()
        }, 600)
    }

    /**
     * Both delays count from this call, not from each other. The move starts at 700 ms and lasts
     * 5000 ms, so page TRIP001_C appears at 5000 ms, while the move still has 700 ms to run.
     * Counted from the drop, that is 600 + 5000 = 5600 ms.
     */
    protected fun onPidgeonAnimStarted() {

        handler.postDelayed({
            MoveAnimation(
                views[Elements.anim_pigeon]!!,
                PointF(3.0f, -1.0f),
                5000
            ).start()
        }, 700)

        handler.postDelayed({
            narratorLauncher.showNarrator(NarratorBoss.StoryPage.TRIP001_C)

            animations["pigeon"]!!.stop(true)

        }, 5000)
    }

    /**
     * The final drag step: it exposes the stamped envelope and pigeon_start, which the next
     * placement hides again.
     */
    private fun onStampApplied() {
        views[Elements.envelope_closed]!!.visibility = View.INVISIBLE
        views[Elements.envelope_stamped]!!.visibility = View.VISIBLE
        views[Elements.pigeon_start]!!.visibility = View.VISIBLE
        views[Elements.rosa_start]!!.visibility = View.INVISIBLE
        views[Elements.rosa_end]!!.visibility = View.VISIBLE
    }

    /**
     * Closing the envelope reveals the stamp piece, so the stamp can only be used after the letter
     * is in the envelope.
     */
    private fun onLetterPlacedInEnvelope() {
        views[Elements.envelope_open]!!.visibility = View.INVISIBLE
        views[Elements.envelope_closed]!!.visibility = View.VISIBLE
        views[Elements.stamp]!!.visibility = View.VISIBLE
    }

    /**
     * Rosa's still image is hidden while the looping rosa animation plays. The animation keeps
     * running until page TRIP001_B closes and endRosaWritingAnimation stops it.
     */
    private fun onPaperPlaced() {
        letterHighlightView!!.visibility = View.INVISIBLE
        letterMarkerAlphaAnimation!!.stopAndHide() // goal has been reached. the invisible marker is no longer needed during this puzzle

        narratorLauncher.showNarrator(NarratorBoss.StoryPage.TRIP001_B)

        views[Elements.rosa_start]!!.visibility = View.INVISIBLE

        soundPlayer.playSound(R.raw.trip001_paper_swush)
        animations["rosa"]!!.playInLoop(500)
        soundPlayer.playSound(R.raw.trip001_writing)
    }

    override fun onScratchSuccess() {
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun onPause() {
    }

    /**
     * Replaces the contents of the existing map instead of keeping a reference to the caller's
     * map.
     */
    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations.clear()
        animations.forEach{
            this.animations[it.key] = it.value
        }
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback? {
        return this
    }

    /**
     * A small state machine: a closed page matters only when it equals expectedStoryTrigger, which
     * then moves on (TRIP001 → TRIP001_B → TRIP001_C → null). Closing a page again, or out of
     * order, does nothing. After TRIP001_C the trigger is null, so nothing further fires.
     */
    override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {

        if(storyPage == expectedStoryTrigger){

            when(storyPage) {
                NarratorBoss.StoryPage.TRIP001 -> {
                    startTheDragThePaperPuzzle()
                    expectedStoryTrigger = NarratorBoss.StoryPage.TRIP001_B
                }

                NarratorBoss.StoryPage.TRIP001_B -> {
                    onLetterWritingTextClosed()
                    expectedStoryTrigger = NarratorBoss.StoryPage.TRIP001_C
                }

                NarratorBoss.StoryPage.TRIP001_C -> {
                    completeThePuzzle()
                    expectedStoryTrigger = null
                }
                else -> {}
            }
        }
    }

    private fun completeThePuzzle() {
        onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
    }

    private fun startTheDragThePaperPuzzle() {
        views[Elements.paper]!!.visibility = View.VISIBLE
        letterHighlightView!!.visibility = View.VISIBLE
        letterMarkerAlphaAnimation!!.start()
    }

    /**
     * The writing animation runs for another 1800 ms after the page closes before the next pieces
     * appear.
     */
    private fun onLetterWritingTextClosed() {
        handler.postDelayed({
            endRosaWritingAnimation()
        }, 1800)

    }

    /**
     * Brings back Rosa's still pose and shows letter_folded and envelope_open, which form the next
     * drag target.
     */
    protected fun endRosaWritingAnimation() {
        animations["rosa"]!!.stop(true)
        views[Elements.rosa_start]!!.visibility = View.VISIBLE
        views[Elements.letter_folded]!!.visibility = View.VISIBLE
        views[Elements.envelope_open]!!.visibility = View.VISIBLE
    }

    override fun onPuzzleFinished() {

    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    /**
     * Finishing is reported only from completeThePuzzle, after page TRIP001_C closes.
     */
    override fun controlsFinishing(): Boolean {
        return true
    }

    /**
     * Each constant's name must equal an image file name without its extension, character for
     * character, or its view is never registered.
     */
    public enum class Elements{
        stamp,
        letter_folded,
        envelope_stamped,
        envelope_open,
        envelope_closed,
        rosa_start,
        rosa_end,
        pigeon_end,
        pigeon_start,
        anim_pigeon,
        anim_rosa,
        paper,
        letter_highlight
    }
}
