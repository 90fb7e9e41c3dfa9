/*
 * Runs a puzzle stop in three stages: two wheel halves are assembled, the complete wheel is fitted
 * to the van, and after a narrator page closes four melons are placed. Image views are registered
 * by matching image file names to T constants and start hidden, and prepareViews shows the opening
 * scene. onPiecePlaced advances the stages through private helpers, while onStoryPageClosed reacts
 * only to the page stored in expectedStory. The plugin itself signals completion once all four
 * melons are placed.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

import android.view.View
import android.widget.ImageView

import net.selvalix.elf.main.StageButtonsBoss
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

class Trip011Plugin(
    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
    private val narratorLauncher: NarratorLauncher,
    private val soundPlayer: SoundPlayer
) : PuzzlePlugin, NarratorBoss.OnStoryPageClosedCallback, View.OnClickListener {

    /**
     * A key is present only if an image with that exact name reached onImageViewCreated.
     */
    var views: MutableMap<T, ImageView> = mutableMapOf()

    enum class T {
        before_melon01,
        before_melon02,
        before_melon03,
        before_melon04,

        elfina_start,
        olfred_start,
        wheel_static,

        olfred_happy,
        elfina_happy,

        ulfred_start,
        ulfred_hint,

        wheel,

        melon01,
        melon02,
        melon03,
        melon04,

        wheel0001,
        wheel0002,

        van_broken,
        van_fixed
    }

    /**
     * Placed wheel halves, kept so onWheelAssembled can hide their piece views once the combined
     * wheel appears.
     */
    private val wheelPieces: MutableList<PuzzlePiece> = mutableListOf()
    private var wheel1Placed: Boolean = false
    private var wheel2Placed: Boolean = false
    /**
     * Counts melon placements; the scene finishes when it reaches exactly 4.
     */
    private var melonPlaced: Int = 0
    /**
     * Page whose closing this plugin is waiting for; null when none is pending.
     */
    private var expectedStory: NarratorBoss.StoryPage? = null

    override fun onClick(v: View) {
    }

    override fun onPause() {
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback? {
        return this
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun getPuzzleThresholdFactor(): Float {
        return 3f
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return true
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
    }

    override fun onScratchSuccess() {
    }

    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        T.values().forEach {
            if (it.name == image.filenameWithoutExtension) {
                views[it] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun prepareViews() {
        show(T.before_melon01)
        show(T.before_melon02)
        show(T.before_melon03)
        show(T.before_melon04)

        show(T.ulfred_start)
        show(T.olfred_start)
        show(T.elfina_start)

        show(T.wheel_static)
        show(T.wheel0001)
        show(T.wheel0002)

        show(T.van_broken)

        // Reset so a repeated prepareViews starts the wheel flags and melon count from zero.
        wheel1Placed = false
        wheel2Placed = false
        melonPlaced = 0
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        when (puzzlePiece.name) {
            "melon01", "melon02", "melon03", "melon04" -> {
                // Example: placing melon03, melon01 and melon04 brings the count to 3. The next
                // melon makes it 4, swaps in the happy images and reports completion here, since
                // onPuzzleFinished itself does nothing.
                melonPlaced++
                if (melonPlaced == 4) {
                    hide(T.elfina_start)
                    hide(T.olfred_start)

                    show(T.olfred_happy)
                    show(T.elfina_happy)

                    onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
                }
            }
            "wheel0001" -> {
                wheel1Placed = true
                wheelPieces.add(puzzlePiece)
                soundPlayer.playSound(R.raw.trip007_log_placed)

                // Either half may land first; assembly happens on whichever placement finds both
                // flags set.
                checkIfBothWheelsHaveBeenPlaced()
            }
            "wheel0002" -> {
                wheel2Placed = true
                wheelPieces.add(puzzlePiece)
                checkIfBothWheelsHaveBeenPlaced()

                soundPlayer.playSound(R.raw.trip007_log_placed)
            }
            "wheel" -> {
                onCompleteWheelPlaced()
            }
        }
    }

    private fun checkIfBothWheelsHaveBeenPlaced() {
        if (wheel1Placed && wheel2Placed) {
            onWheelAssembled()
        }
    }

    /**
     * Hides the separate halves, both as scene images and as the piece views recorded in
     * wheelPieces. Then shows the combined wheel and switches the first character to its hint
     * pose.
     */
    private fun onWheelAssembled() {
        hide(T.wheel0001)
        hide(T.wheel0002)
        hide(T.wheel_static)
        wheelPieces.forEach { it.hide() }
        show(T.wheel)
        hide(T.ulfred_start)
        show(T.ulfred_hint)
    }

    private fun onCompleteWheelPlaced() {
        hide(T.van_broken)
        show(T.van_fixed)
        hide(T.wheel)

        // The melons stay in their before state until this page is closed, which onStoryPageClosed
        // detects through expectedStory.
        narratorLauncher.showNarrator(NarratorBoss.StoryPage.TRIP011_B)
        expectedStory = NarratorBoss.StoryPage.TRIP011_B

        soundPlayer.playSound(R.raw.trip007_log_placed)
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    override fun onPuzzleFinished() {
    }

    override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
        // A page other than the one requested, or any close while nothing is pending, is ignored.
        if (storyPage == expectedStory) {
            when (storyPage) {
                NarratorBoss.StoryPage.TRIP011_B -> {
                    hide(T.before_melon01)
                    hide(T.before_melon02)
                    hide(T.before_melon03)
                    hide(T.before_melon04)

                    // The melon images become visible only now, after the narrator page is
                    // dismissed.
                    show(T.melon01)
                    show(T.melon02)
                    show(T.melon03)
                    show(T.melon04)
                }
                else -> {}
            }

            // Cleared so a repeated close of the same page does not redo the swap.
            expectedStory = null
        }
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    /**
     * Throws when no view was registered for e, so a misnamed or missing image fails at its first
     * show or hide.
     */
    private fun show(e: T): ImageView {
        val imageView = views[e] ?: throw Exception("No imageView for '" + T::class.java.canonicalName + "'/'" + e.name + "'.")
        imageView.visibility = View.VISIBLE
        return imageView
    }

    private fun hide(e: T): ImageView {
        val imageView = views[e] ?: throw Exception("No imageView for '" + T::class.java.canonicalName + "'/'" + e.name + "'.")
        imageView.visibility = View.INVISIBLE
        return imageView
    }

}
