/*
 * Drives one puzzle stop by swapping scene images as pieces land. onImageViewCreated collects and
 * hides each image view whose file name matches a T constant. prepareViews then shows the opening
 * scene, so it must run after those views exist. onPiecePlaced maps each piece name to show/hide
 * swaps plus a sound. onPuzzleFinished hands control back to the activity two seconds later.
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

class Trip010Plugin(
    private val handler: Handler,
    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
    narratorLauncher: NarratorLauncher?,
    private val soundPlayer: SoundPlayer
) : PuzzlePlugin, NarratorBoss.OnStoryPageClosedCallback, View.OnClickListener {

    /**
     * Scene image views keyed by constant; filled only by onImageViewCreated and read by show and
     * hide, which throw when a key is absent.
     */
    var views: EnumMap<T, ImageView> = EnumMap(T::class.java)

    /**
     * Each constant name must equal an image file name without extension, because that string
     * comparison is the only link between an image and its constant.
     */
    enum class T {
        ulfred_start,
        ulfred_end,
        string_start,
        string_end,
        oldfred_start,
        oldfred_end,

        horse,

        wheels_back,
        wheels_front,

        wheels_back_dummy,
        wheels_front_dummy,

        rein_end
    }

    /**
     * Set by the first wheel placement so that the second one, whichever of the two it is,
     * switches the first character to its end image.
     */
    private var firstWheelsPlaced: Boolean = false

    override fun onClick(v: View) {
    }

    override fun getOnBackButtonClickedListener(): Nothing? {
        return null
    }

    override fun getStoryClosedCallbackReceiver(): Trip010Plugin {
        return this
    }

    override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun getPuzzleThresholdFactor(): Float {
        return 3f
    }

    override fun getScratchWinPercentage(): Nothing? {
        return null
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
    }

    override fun onScratchSuccess() {
    }

    /**
     * An image whose name matches no constant is left untouched; matching ones start invisible
     * until prepareViews or a placement shows them.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        T.values().forEach {
            if (it.name == image.filenameWithoutExtension) {
                views[it] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun onPause() {
    }

    override fun prepareViews() {
        show(T.ulfred_start)
        show(T.string_start)
        show(T.oldfred_start)
        show(T.wheels_back_dummy)
        show(T.wheels_front_dummy)

        firstWheelsPlaced = false

        soundPlayer.playSound(R.raw.trip010_music_and_soundscape)
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        when (puzzlePiece.name) {
            "wheels_back", "wheels_front" -> {
                // Example: placing wheels_front first only plays the sound and sets the flag;
                // placing wheels_back afterwards finds the flag true and swaps the images.
                if (firstWheelsPlaced) {
                    hide(T.ulfred_start)
                    show(T.ulfred_end)
                }

                soundPlayer.playSound(R.raw.trip007_log_placed)

                firstWheelsPlaced = true
            }
            "skid" -> {
                // Replaces the placeholder wheel images with the real ones.
                show(T.wheels_back)
                show(T.wheels_front)
                hide(T.wheels_back_dummy)
                hide(T.wheels_front_dummy)
                soundPlayer.playSound(R.raw.trip007_log_placed)
            }
            "horse" -> {
                hide(T.string_start)
                show(T.string_end)
                hide(T.oldfred_start)
                show(T.oldfred_end)
                soundPlayer.playSound(R.raw.trip010_horse)

                // Raises the placed-piece image above its siblings in the parent's drawing order;
                // the !! throws if the piece has no such view.
                puzzlePiece.imageViewToShowWhenPieceWasPlaced!!.bringToFront()
            }
            "rein" -> {
                show(T.rein_end)
                show(T.horse)
                // Only the dragged piece's own view is hidden; rein_end and horse take its place
                // in the scene.
                puzzlePiece.imageViewForPuzzlePiece!!.visibility = View.INVISIBLE
            }
            else -> {

            }
        }
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    override fun onPuzzleFinished() {
        // The callback runs on the handler's thread after 2000 ms, not immediately.
        handler.postDelayed({
            onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
        }, 2000)
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    /**
     * Throws instead of skipping when the view was never registered, so a missing or misnamed
     * image fails at its first show or hide.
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
