/*
 * Runs one puzzle stop in which a warning figure and four geese are shown while the puzzle is
 * solved, and the warning figure is swapped for a happy one at the end. Image views are registered
 * and hidden in onImageViewCreated when their file name equals a constant of T, so every constant
 * used by prepareViews and onPuzzleFinished must be registered before those run, or show and hide
 * throw. prepareViews also plays a background sound and arms expectedStory, so that closing story
 * page TRIP014 launches TRIP014_B exactly once.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

import android.os.Handler
import android.view.View
import android.widget.ImageView
import java.util.EnumMap
import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.narrator.NarratorBoss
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

class Trip014Plugin(
    handler: Handler?,
    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
    private val narratorLauncher: NarratorLauncher,
    private val soundPlayer: SoundPlayer
) : PuzzlePlugin,
    NarratorBoss.OnStoryPageClosedCallback, View.OnClickListener {
    /**
     * Filled only by onImageViewCreated, so a constant whose image was never created has no entry
     * here.
     */
    var views = EnumMap<T, ImageView>(T::class.java)
    /**
     * Set to TRIP014 by prepareViews and cleared after the first matching close, so the follow-up
     * page is launched only once.
     */
    private var expectedStory: StoryPage? = null

    /**
     * Each image is compared against every constant, and a match is hidden straight away, so
     * nothing appears until prepareViews or onPuzzleFinished shows it; images that match no
     * constant are left as they are.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for (e in T.values()) {
            if (e.name == image.filenameWithoutExtension) {
                views[e] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun prepareViews() {
        show(T.ulfred_warning)
        show(T.goose01)
        show(T.goose02)
        show(T.goose03)
        show(T.goose04)
        soundPlayer.playSound(R.raw.trip014_outside_birds)
        expectedStory = StoryPage.TRIP014
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
    }

    /**
     * The images are swapped before the callback is invoked.
     */
    override fun onPuzzleFinished() {
        hide(T.ulfred_warning)
        show(T.ulfred_happy)
        onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback = this

    /**
     * Example: closing TRIP014 after prepareViews matches expectedStory, so TRIP014_B is shown and
     * expectedStory becomes null; closing TRIP014_B afterwards no longer matches and does nothing.
     */
    override fun onStoryPageClosed(storyPage: StoryPage) {
        if (storyPage == expectedStory) {
            if (storyPage == StoryPage.TRIP014) {
                narratorLauncher.showNarrator(StoryPage.TRIP014_B)
            }
            expectedStory = null
        }
    }

    /**
     * The !! throws a NullPointerException if no image view was registered for e.
     */
    private fun show(e: T) {
        val imageView = views[e]
        imageView!!.visibility = View.VISIBLE
    }

    private fun hide(e: T) {
        val imageView = views[e]
        imageView!!.visibility = View.INVISIBLE
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? = null

    override fun getScratchWinPercentage(): Float? = null

    override fun onPause() {
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean = true

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean = false

    override fun controlsFinishing(): Boolean = true

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
    }

    override fun getPuzzleThresholdFactor() = 2.0f

    override fun onClick(v: View) {
    }

    override fun onScratchSuccess() {
    }

    /**
     * The constants must be spelled exactly like the image file names, case included, because
     * matching compares name with filenameWithoutExtension.
     */
    enum class T {
        ulfred_happy,
        ulfred_warning,
        goose01,
        goose02,
        goose03,
        goose04
    }
}
