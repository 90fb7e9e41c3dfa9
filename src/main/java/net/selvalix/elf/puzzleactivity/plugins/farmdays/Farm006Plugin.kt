/*
 * Runs a farm puzzle stage in which narrator page closes and placed pieces move the scene forward.
 * Instead of matching page names, it keeps a single pending Runnable. Each page close runs
 * whatever is pending, and that runnable installs the next step, so the order is Rosa, then Elfina
 * pointing, then the sticks with a pulsing highlight. Placing the sticks reveals the clothing
 * layers and stops the highlight. Finishing the puzzle plays the crow animation, reports the end
 * and later swaps Olfred's image.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.os.Handler
import android.view.View
import android.widget.ImageView

import java.util.EnumMap

import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.main.StatefulImageView
import net.selvalix.elf.narrator.NarratorBoss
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

class Farm006Plugin(private val handler: Handler, private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback, private val narratorLauncher: NarratorLauncher, private val soundPlayer: SoundPlayer) : PuzzlePlugin, View.OnClickListener {

    /**
     * Filled only by onImageViewCreated, with enum constant names matched to image tags. show and
     * hide throw through !! for any constant that was never registered.
     */
    var views: EnumMap<T, ImageView> = EnumMap(T::class.java)
    private var animations: Map<String, ViewAndAnimation>? = null
    private var expectedStory : NarratorBoss.StoryPage? = null
    private var highlightAnimation: MarkerAlphaAnimation? = null
    /**
     * Holds at most one pending step, and null means page closes are ignored.
     */
    protected var onStoryPageClosedRunnable: Runnable? = null

    enum class T {
        elfina_start,
        olfred_start,
        elfina_end,
        olfred_end,
        rosa,
        shirt_back,
        trousers_back,
        shirt,
        trousers,
        hand_left,
        hand_right,
        head,
        sticks,
        highlight
    }

    override fun prepareViews() {
        show(T.rosa)
        onStoryPageClosedRunnable = Runnable {
            // Clearing before the call matters because hideRosaAndShowElfinaAndCross installs the
            // next runnable. Clearing afterwards would wipe that runnable, and the sticks would
            // never appear.
            onStoryPageClosedRunnable = null
            hideRosaAndShowElfinaAndCross()
        }
        soundPlayer.playSound(R.raw.farm005_field_bg)
        soundPlayer.playSound(R.raw.farm006_crows)
    }

    /**
     * The next close shows the sticks as a draggable piece and starts the pulsing highlight
     * marker.
     */
    protected fun hideRosaAndShowElfinaAndCross() {
        hide(T.rosa)

        show(T.elfina_start)
        show(T.olfred_start)

        tell(StoryPage.FARM006_B_ELFINA_POINTS)
        // The sticks appear with the highlight on this page close, so the highlight already runs
        // when onStickStuckInGround stops it.
        onStoryPageClosedRunnable = Runnable {
            show(T.sticks)
            val marker = show(T.highlight)
            highlightAnimation = MarkerAlphaAnimation(marker, handler)
            highlightAnimation!!.start()
            // Nothing further is installed here, so later page closes have no effect.
            onStoryPageClosedRunnable = null
        }
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        // Piece names are matched against enum constant names. Shirt and trousers also reveal
        // their back images, and any other piece only plays the slide sound.
        if (puzzlePiece.name == T.sticks.name) {
            onStickStuckInGround()
        } else if (puzzlePiece.name == T.shirt.name) {
            show(T.shirt_back)
            soundPlayer.playSound(R.raw.farm003_slide)
        } else if (puzzlePiece.name == T.trousers.name) {
            show(T.trousers_back)
            soundPlayer.playSound(R.raw.farm003_slide)
        } else {
            soundPlayer.playSound(R.raw.farm003_slide)
        }
    }

    private fun onStickStuckInGround() {
        // Shows every clothing layer at once, even those already placed. show only sets VISIBLE,
        // so repeating it is harmless.
        show(T.shirt)
        show(T.trousers)
        show(T.hand_left)
        show(T.hand_right)
        show(T.sticks)
        show(T.head)

        // Elfina's start image is swapped for her end pose in the same step.
        hide(T.elfina_start)
        show(T.elfina_end)

        soundPlayer.playSound(R.raw.trip003_pull1)

        highlightAnimation!!.stopAndHide()
    }

    override fun onPuzzleFinished() {
        // After 2000 ms the "crows" entry passed to setAnimations is played and the finish is
        // reported. Both !! require setAnimations to have been called with that key.
        handler.postDelayed( {
            animations!!["crows"]!!.play()
            soundPlayer.playSound(R.raw.farm006_crow_leaving)

            onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
        }, 2000)

        // Olfred's swap happens at 3500 ms, which is 1500 ms after the finish has already been
        // reported.
        handler.postDelayed( {
            hide(T.olfred_start)
            show(T.olfred_end)
        }, 3500)
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback? {
        return object : NarratorBoss.OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: StoryPage) {
                // Runs whatever step is pending, whichever page closed.
                if (onStoryPageClosedRunnable != null) {
                    onStoryPageClosedRunnable!!.run()
                }
            }
        }
    }

    override fun onScratchSuccess() {
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    override fun onClick(v: View) {
    }

    private fun show(e: T): ImageView {
        val view = views[e]!!
        view.visibility = View.VISIBLE
        return view
    }

    private fun hide(e: T): ImageView {
        val view = views[e]!!
        view.visibility = View.INVISIBLE
        return view
    }

    private fun tell(storyPage: StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    private fun showState(item: T, stateString: String) {
        val view = views[item] as StatefulImageView
        view.showImageForState(stateString)
        view.visibility = View.VISIBLE
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        // Hides each matched image when it is created, so only what prepareViews and later steps
        // show becomes visible. An image whose tag matches no constant is not stored.
        for (t in T.values()) {
            if (t.name == image.nameForTagOfImageView) {
                views[t] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 2.0f
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun onPause() {
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

}
