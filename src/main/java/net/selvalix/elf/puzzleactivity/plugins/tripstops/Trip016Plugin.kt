/*
 * Runs an undress-and-redress stop in two phases, both driven by the names of placed pieces. In
 * the first phase, each of six worn clothing pieces that is placed counts as taken off and plays a
 * sound. Removing the dress also swaps the head picture. When the count reaches six, the first
 * farm clothing item appears. In the second phase, placing each farm item reveals the next one in
 * a fixed chain ending with the hat, and placing the hat switches both figures to their happy
 * pictures. Stacking order is kept by repeated bringToFront calls, and show and hide throw if a
 * constant has no registered image view.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

import android.view.View
import android.widget.ImageView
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

class Trip016Plugin(
    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
    private val narratorLauncher: NarratorLauncher,
    private val soundPlayer: SoundPlayer
) : PuzzlePlugin, NarratorBoss.OnStoryPageClosedCallback, View.OnClickListener {
    private var expectedStory: StoryPage? = null
    /**
     * This is keyed by T but held in a plain mutable map, and it is filled only by
     * onImageViewCreated.
     */
    private var views: MutableMap<T, ImageView> = mutableMapOf()
    /**
     * This is reset by prepareViews and compared with 6 in onPiecePlaced to detect when the first
     * phase is complete.
     */
    private var clothingItemsTakenOff = 0

    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for (e in T.values()) {
            if (e.name == image.filenameWithoutExtension) {
                views[e] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The head is brought to the front before the cap, so the cap ends up drawn above the head.
     * Every constant listed here must already be registered.
     */
    override fun prepareViews() {
        show(T.elfina_start)
        show(T.olfred_head_start)
        show(T.ulfred_start)
        show(T.cap)
        show(T.dress)
        show(T.hand_left)
        show(T.hand_right)
        show(T.shoe_left)
        show(T.shoe_right)
        views[T.olfred_head_start]!!.bringToFront()
        views[T.cap]!!.bringToFront()
        clothingItemsTakenOff = 0
    }

    /**
     * The piece name is compared with the constant names. The worn-item block and the farm-item
     * chain use disjoint names, so a single placement triggers at most one of them.
     */
    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        val name = puzzlePiece.name
        if (T.cap.name == name
            || T.dress.name == name
            || T.hand_left.name == name
            || T.hand_right.name == name
            || T.shoe_left.name == name
            || T.shoe_right.name == name
        ) {
            // The counter rises for every matching placement, repeats included. Example: cap,
            // dress, hand_left, hand_right, shoe_left and shoe_right take it from 0 to 6.
            clothingItemsTakenOff++
            soundPlayer.playSound(R.raw.trip003_pull_bad)
            // After the head picture is swapped, the nude head is raised first and then the cap,
            // so the cap stays above the new head.
            if (T.dress.name == name) {
                hide(T.olfred_head_start)
                show(T.olfred_head_nude)
                views[T.olfred_head_nude]!!.bringToFront()
                views[T.cap]!!.bringToFront()
            }
            // all six clothing pieces are off
            if (clothingItemsTakenOff == 6) {
                onTotallyUndressed()
            }
        }
        // Each farm placement reveals the next farm item. Example: placing farm_shoe_right shows
        // farm_dress. Only farm_shoe_left is shown by onTotallyUndressed, so the chain always
        // starts there.
        if (T.farm_shoe_left.name == name) {
            show(T.farm_shoe_right)
            putClothSound()
        } else if (T.farm_shoe_right.name == name) {
            show(T.farm_dress)
            putClothSound()
        } else if (T.farm_dress.name == name) {
            show(T.farm_hand_left)
            putClothSound()
        } else if (T.farm_hand_left.name == name) {
            show(T.farm_hand_right)
            putClothSound()
        } else if (T.farm_hand_right.name == name) {
            show(T.farm_hat)
            putClothSound()
        } else if (T.farm_hat.name == name) {
            putClothSound()
            onOlfredIsAllDressed()
            // The !! throws if the piece has no image to show on placement. This image is raised
            // after onOlfredIsAllDressed has raised the happy head, so it ends up above that head.
            val imageView = puzzlePiece.imageViewToShowWhenPieceWasPlaced!!
            imageView.bringToFront()
        }
    }

    fun putClothSound() {
        soundPlayer.playSound(R.raw.trip003_pull1)
    }

    /**
     * This hides the pictures left by onTotallyUndressed and by the dress removal before showing
     * the happy pictures, and then puts the happy head above the clothing.
     */
    private fun onOlfredIsAllDressed() {
        hide(T.elfina_gives_parts)
        hide(T.olfred_head_nude)
        show(T.elfina_happy)
        show(T.olfred_head_happy)
        views[T.olfred_head_happy]!!.bringToFront()
    }

    /**
     * This starts the second phase by showing only the first farm item and swapping the start
     * figures for the ones used during redressing.
     */
    private fun onTotallyUndressed() {
        show(T.farm_shoe_left)
        hide(T.elfina_start)
        hide(T.ulfred_start)
        show(T.elfina_gives_parts)
        show(T.ulfred_shows)
    }


    /**
     * Unlike the flower and goose stops, this one changes no images on finish; all of its final
     * pictures are set in onOlfredIsAllDressed.
     */
    override fun onPuzzleFinished() {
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
     * This throws an Exception naming the enum class and constant when no view is registered, and
     * it returns the view it changed.
     */
    private fun show(e: T): ImageView {
        val imageView = views[e] ?: throw Exception("No imageView for " + "'${T::class.java.canonicalName}'/'${e.name}'.")
        imageView.visibility = View.VISIBLE
        return imageView
    }

    private fun hide(e: T): ImageView {
        val imageView = views[e] ?: throw Exception("No imageView for " + "'${T::class.java.canonicalName}'/'${e.name}'.")
        imageView.visibility = View.INVISIBLE
        return imageView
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
     * The first group holds the worn items counted in onPiecePlaced, the second the farm items in
     * the redress chain, and the third the figure pictures. Each name must match both an image
     * file name and, for clothing, a piece name.
     */
    enum class T {
        cap,
        dress,
        hand_left,
        hand_right,
        shoe_left,
        shoe_right,

        farm_dress,
        farm_hand_left,
        farm_hand_right,
        farm_hat,
        farm_shoe_left,
        farm_shoe_right,

        elfina_gives_parts,
        elfina_start,
        elfina_happy,
        olfred_head_happy,
        olfred_head_nude,
        olfred_head_start,
        ulfred_start,
        ulfred_shows
    }
}
