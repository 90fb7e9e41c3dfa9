/*
 * Shows a figure whose picture changes step by step as puzzle pieces are placed. prepareViews
 * shows the start picture and resets a placement counter. Each of the first three placements hides
 * the previous picture and shows the next flower picture, and onPuzzleFinished replaces the last
 * flower picture with a happy one before reporting completion. Image views come from
 * onImageViewCreated, matched by file name to the constants of T, and must exist before any show
 * or hide call, or those calls throw.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

import android.os.Handler
import android.view.View
import android.widget.ImageView
import java.util.EnumMap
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

class Trip015Plugin(
    handler: Handler?,
    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
    private val narratorLauncher: NarratorLauncher,
    soundPlayer: SoundPlayer?
) : PuzzlePlugin,
    NarratorBoss.OnStoryPageClosedCallback, View.OnClickListener {

    var views = EnumMap<T, ImageView>(T::class.java)
    private var expectedStory: StoryPage? = null

    /**
     * Counts every placed piece, whichever piece it is, since onPiecePlaced never looks at the
     * piece.
     */
    private var flowersPlaced = 0

    /**
     * Each matching image is hidden when it is created, so only images that are explicitly shown
     * later become visible.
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
        show(T.ulfred_start)
        flowersPlaced = 0
    }

    /**
     * Example: the third placement raises flowersPlaced to 3, which hides ulfred_flower02 and
     * shows ulfred_flower03. A fourth or later placement matches no branch, so the picture stays
     * at ulfred_flower03.
     */
    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        flowersPlaced++
        when (flowersPlaced) {
            1 -> {
                hide(T.ulfred_start)
                show(T.ulfred_flower01)
            }
            2 -> {
                hide(T.ulfred_flower01)
                show(T.ulfred_flower02)
            }
            3 -> {
                hide(T.ulfred_flower02)
                show(T.ulfred_flower03)
            }
        }
    }

    /**
     * ulfred_flower03 is hidden whatever the counter reached, and then ulfred_happy is shown
     * before the callback runs.
     */
    override fun onPuzzleFinished() {
        hide(T.ulfred_flower03)
        show(T.ulfred_happy)
        onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback = this

    override fun onStoryPageClosed(storyPage: StoryPage) {
        if (storyPage == expectedStory) {
            if (storyPage == StoryPage.TRIP014) {
                narratorLauncher.showNarrator(StoryPage.TRIP014_B)
            }
            expectedStory = null
        }
    }

    /**
     * The !! throws a NullPointerException when e has no registered image view.
     */
    private fun show(e: T) {
        val imageView = views[e]
        imageView!!.visibility = View.VISIBLE
    }

    private fun hide(e: T) {
        val imageView = views[e]
        imageView!!.visibility = View.INVISIBLE
    }

    /**
     * Nothing? is a subtype of every nullable type, so this override can only ever return null.
     */
    override fun getOnBackButtonClickedListener(): Nothing? = null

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
     * The constant names must equal the image file names exactly, because onImageViewCreated
     * matches on filenameWithoutExtension.
     */
    enum class T {
        ulfred_flower01,
        ulfred_flower02,
        ulfred_flower03,
        ulfred_happy,
        ulfred_start
    }
}
