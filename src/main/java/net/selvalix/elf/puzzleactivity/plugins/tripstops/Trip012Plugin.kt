/*
 * Drives a phone-dialing scene. Scene images are registered by file name and start invisible;
 * prepareViews then shows the opening characters and the phone. Placing the piece named "phone"
 * opens a close-up with clickable symbol buttons. Each press is checked against the fixed
 * ten-symbol sequence in number, and indexOfDigitToBeDialed tracks progress while numberView shows
 * one state image per position. Finishing the sequence shows the owl display and, after a delay,
 * opens the TRIP012_B story page. Closing that page, matched through expectedStory, clears the
 * phone scene and reports the puzzle finished. onImageViewCreated must have run for every needed
 * image before prepareViews, because show and hide throw for unregistered images.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

import android.os.Handler
import android.view.View
import android.widget.ImageView
import java.util.EnumMap
import java.util.Locale
import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.main.StatefulImageView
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

class Trip012Plugin(
    private val handler: Handler,
    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
    private val narratorLauncher: NarratorLauncher,
    private val soundPlayer: SoundPlayer
) : PuzzlePlugin, NarratorBoss.OnStoryPageClosedCallback, View.OnClickListener {
    /**
     * Fetched in prepareViews from the number0001_normal view; the later !! uses assume that view
     * was registered and is a StatefulImageView.
     */
    private var numberView: StatefulImageView? = null
    /**
     * Once true, onPhoneButtonClicked ignores every further press except for playing its dial
     * sound.
     */
    private var wasNumberSuccessFullyDialed = false
    /**
     * The required symbol order. Hat, tree, dice and heart each appear twice, while drop, pot and
     * key never appear, so pressing those three is always wrong.
     */
    private val number = arrayOf(
        Digit(SceneImage.moon_normal),
        Digit(SceneImage.star_normal),
        Digit(SceneImage.heart_normal),
        Digit(SceneImage.hat_normal),
        Digit(SceneImage.tree_normal),
        Digit(SceneImage.dice_normal),
        Digit(SceneImage.hat_normal),
        Digit(SceneImage.tree_normal),
        Digit(SceneImage.dice_normal),
        Digit(SceneImage.heart_normal)
    )
    /**
     * Position in number of the next expected symbol, from 0 to 10; reaching 10 means the whole
     * sequence was entered.
     */
    private var indexOfDigitToBeDialed = 0
    /**
     * Filled by onImageViewCreated and keyed by the constant whose name equals the image file
     * name.
     */
    var views = EnumMap<SceneImage, ImageView>(
        SceneImage::class.java
    )
    /**
     * Story page whose closing should start the next phase; while it is null, story closings are
     * ignored.
     */
    private var expectedStory: NarratorBoss.StoryPage? = null

    /**
     * Constant names must equal the image file names without extension, case included, because
     * onImageViewCreated matches by name.
     */
    enum class SceneImage {
        olfred_start,

        olfred_neutral,

        elfs_distant,

        ulfred,

        elfina,

        phone_close,

        hand,

        highlight,

        display_owl,

        hat_normal,

        dice_normal,

        tree_normal,

        heart_normal,

        moon_normal,

        star_normal,

        drop_normal,

        pot_normal,

        key_normal,

        number0001_normal, phone
    }

    /**
     * The nine symbol buttons shown in the close-up; each one must be registered as a
     * StatefulImageView, or the cast in showThePhoneCloseup fails.
     */
    private val phoneButtons = listOf(
        SceneImage.hat_normal,
        SceneImage.dice_normal,
        SceneImage.tree_normal,
        SceneImage.heart_normal,
        SceneImage.moon_normal,
        SceneImage.star_normal,
        SceneImage.drop_normal,
        SceneImage.key_normal,
        SceneImage.pot_normal
    )

    /**
     * Kept as one instance so removeCallbacks can cancel a pending reset before a new one is
     * posted.
     */
    private val resetRunnable = Runnable { this.resetNumberFromErrorDisplay() }

    inner class Digit(
        val icon: SceneImage
    )

    override fun onImageViewCreated(
        image: Image,
        imageView: ImageView
    ) {
        /**
         * Images whose file name matches no constant are left untouched.
         */
        for (sceneImage in SceneImage.entries) {
            if (sceneImage.name == image.filenameWithoutExtension) {
                views[sceneImage] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun prepareViews() {
        show(SceneImage.olfred_start)

        show(SceneImage.ulfred)

        show(SceneImage.elfina)

        show(SceneImage.phone)

        // The cast is nullable, so a missing view yields null here and only fails later at the !!
        // uses.
        numberView = views[SceneImage.number0001_normal] as StatefulImageView?
        indexOfDigitToBeDialed = 0
        wasNumberSuccessFullyDialed = false
    }

    override fun onPuzzleFinished() {
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        // Other pieces have no effect here; the placed phone is hidden and replaced by the
        // close-up.
        if ("phone" == puzzlePiece.name) {
            puzzlePiece.hide()
            showThePhoneCloseup()
        }
    }

    private fun showThePhoneCloseup() {
        hide(SceneImage.elfina)
        show(SceneImage.phone_close)
        show(SceneImage.hand)
        show(SceneImage.olfred_neutral)
        hide(SceneImage.olfred_start)
        soundPlayer.playSound(R.raw.trip012_dialtone)
        // Relies on prepareViews having set numberView.
        numberView!!.visibility = View.VISIBLE
        for (sceneImageButton in phoneButtons) {
            val buttonImage = views[sceneImageButton] as StatefulImageView
            buttonImage.visibility = View.VISIBLE
            // Each listener captures its own enum constant and view, so the class-level onClick is
            // not involved.
            buttonImage.setOnClickListener { this.onPhoneButtonClicked(sceneImageButton, buttonImage) }
        }
    }

    override fun onScratchSuccess() {
    }

    override fun onClick(v: View) {
    }

    /**
     * On a correct press the index advances and the image for the new index is shown; the first
     * correct press, for example, gives number0002_normal. On a wrong press the index stays put
     * and a red image for the current position appears until resetRunnable restores it. In both
     * cases the button briefly shows its pressed variant, e.g. hat_normal becomes hat_pressed for
     * 300 ms.
     */
    protected fun onPhoneButtonClicked(button: SceneImage, buttonImage: StatefulImageView?) {
        playDialSound(button)
        if (!wasNumberSuccessFullyDialed) {
            if (number[indexOfDigitToBeDialed].icon == button) {
                ++indexOfDigitToBeDialed
                // The tenth correct press makes the index 10, which exceeds number.size - 1 = 9.
                if (indexOfDigitToBeDialed > number.size - 1) {
                    // The line after this one shows getStateImage(10, false) = number0011_normal,
                    // the same image onNumberSuccessfullyDialed has just set.
                    onNumberSuccessfullyDialed()
                }
                // show digit for correct part of number
                numberView!!.showImageForState(getStateImage(indexOfDigitToBeDialed, false))
            } else {
                // negative tone!
                soundPlayer.playSound(R.raw.trip012_dialtone_bad)
                // show red digit in sequence display
                numberView!!.showImageForState(getStateImage(indexOfDigitToBeDialed, true))
                // schedule re-display of correct digit
                handler.removeCallbacks(resetRunnable)
                // Because any pending reset is cancelled first, rapid wrong presses extend the red
                // display rather than stacking resets.
                handler.postDelayed(resetRunnable, 1000)
            }
            // initially show "pressed" image.
            buttonImage!!.showImageForState(button.name.replace("normal", "pressed"))
            // switch back to "normal" after a while
            handler.postDelayed({ buttonImage.showImageForState(button.name) }, 300)
        }
    }

    /**
     * Three tones with three buttons each; any other constant plays nothing.
     */
    private fun playDialSound(button: SceneImage) {
        when (button) {
            SceneImage.dice_normal,
            SceneImage.hat_normal,
            SceneImage.heart_normal -> soundPlayer.playSound(R.raw.trip012_dialtone_a)

            SceneImage.key_normal,
            SceneImage.moon_normal,
            SceneImage.drop_normal -> soundPlayer.playSound(R.raw.trip012_dialtone_b)

            SceneImage.star_normal,
            SceneImage.tree_normal,
            SceneImage.pot_normal -> soundPlayer.playSound(R.raw.trip012_dialtone_c)

            else -> {
                // do nothing
            }
        }
    }

    /**
     * The flag is set first, so no further presses are evaluated.
     */
    private fun onNumberSuccessfullyDialed() {
        wasNumberSuccessFullyDialed = true
        show(SceneImage.display_owl)
        hide(SceneImage.hand)
        hide(SceneImage.number0001_normal)
        // after a short delay, switch to next phase:
        handler.postDelayed({
            narratorLauncher.showNarrator(NarratorBoss.StoryPage.TRIP012_B)
            expectedStory = NarratorBoss.StoryPage.TRIP012_B
        }, 1300)
        // show success image
        numberView!!.showImageForState(getStateImage(10, false))
    }

    /**
     * Runs from resetRunnable 1000 ms after a wrong press; with index 3, for example, it shows
     * number0004_normal.
     */
    protected fun resetNumberFromErrorDisplay() {
        numberView!!.showImageForState(
            getStateImage(
                indexOfDigitToBeDialed,
                false
            )
        )
    }

    private fun getStateImage(
        indexOfDigitToBeDialed: Int,
        shouldShowRedImage: Boolean
    ): String {
        // The position is 1-based and padded to four digits: index 0 with red gives
        // number0001_wrong, and index 10 gives number0011_normal. Locale.US keeps the digits
        // ASCII.
        val correctNumber = String.format(Locale.US, "%04d", indexOfDigitToBeDialed + 1)
        val wrongOrNot = (if (shouldShowRedImage) "_wrong" else "_normal")
        return "number$correctNumber$wrongOrNot"
    }

    override fun getScratchWinPercentage(): Float? = null

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        return this
    }

    override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
        // Only the awaited page acts, and clearing expectedStory afterwards makes a repeated close
        // do nothing.
        if (storyPage == expectedStory) {
            when (storyPage) {
                NarratorBoss.StoryPage.TRIP012_B -> showElvesOnTheirWay()
                else -> {
                    // do nothing
                }
            }
            expectedStory = null
        }
    }

    /**
     * Hides the whole phone scene, buttons included. The finish is reported 2000 ms later, so the
     * distant elves are shown first.
     */
    private fun showElvesOnTheirWay() {
        hide(SceneImage.phone_close)
        hide(SceneImage.display_owl)
        for (sceneImageButton in phoneButtons) {
            hide(sceneImageButton)
        }
        hide(SceneImage.olfred_neutral)
        hide(SceneImage.ulfred)
        show(SceneImage.elfs_distant)
        handler.postDelayed({ onPuzzleFinishedCallback.onPuzzleFinishedByPlugin() }, 2000)
    }

    override fun onPieceDropped(
        puzzlePiece: PuzzlePiece,
        v: View
    ): Boolean {
        return false
    }

    private fun show(element: SceneImage): ImageView {
        // Throws if the image was never registered through onImageViewCreated; the view is
        // returned for chaining.
        val view = views[element] ?: throw Exception(
            "No imageView for '" + SceneImage::class.java.canonicalName + "'/'" + element.name + "'."
        )
        view.visibility = View.VISIBLE
        return view
    }

    private fun hide(element: SceneImage): ImageView {
        val view = views[element] ?: throw Exception(
            "No imageView for '" + SceneImage::class.java.canonicalName + "'/'" + element.name + "'."
        )
        view.visibility = View.INVISIBLE
        return view
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? = null

    override fun controlsFinishing(): Boolean {
        // Completion is reported by this class itself, through onPuzzleFinishedByPlugin in
        // showElvesOnTheirWay.
        return true
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun onPause() {
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 2f
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return true
    }
}
