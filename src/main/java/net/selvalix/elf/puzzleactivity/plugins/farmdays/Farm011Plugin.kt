/*
 * Runs a fence-repair puzzle scene by showing, hiding or switching named image states as the
 * player progresses. The host first registers tagged views through onImageViewCreated, then
 * prepareViews sets the opening pose, builds four Nail click handlers and queues a narrated intro
 * that ends by showing the bottom plank. Placing a plank reveals its two nails, and placing a nail
 * reveals its step view, which three clicks complete. When both bottom nails are done the top
 * plank appears; when both top nails are done the end pose is set and the puzzle is reported
 * finished. Delays run through the shared Handler and story-page callbacks.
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
import net.selvalix.elf.puzzleactivity.plugins.NarratorLauncher
import net.selvalix.elf.puzzleactivity.plugins.PuzzlePlugin
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.farm.R

/**
 * Every tagged view must be registered before prepareViews runs, since show, hide and the Nail
 * constructor dereference map entries with !!.
 */
class Farm011Plugin(internal val handler: Handler,
                    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
                    private val narratorLauncher: NarratorLauncher,
                    private val soundPlayer: SoundPlayer) : View.OnClickListener, PuzzlePlugin {

    /**
     * Filled only by onImageViewCreated, one entry per matching tag; an unregistered key makes
     * show or hide throw.
     */
    var views = EnumMap<T, ImageView>(T::class.java)
    private var nailsPlaced = 0

    /**
     * Keyed by story page; the receiver from getStoryClosedCallbackReceiver runs the entry for
     * whichever page closed, and tell() adds entries that remove themselves.
     */
    var onStoryPageClosedRunnableMap: MutableMap<StoryPage, Runnable> = mutableMapOf()
    private var animations: Map<String, ViewAndAnimation>? = null

    /**
     * Set in prepareViews; setState uses !!, so calling it earlier throws.
     */
    private var fence: StatefulImageView? = null
    private var ulf: StatefulImageView? = null
    private var olf: StatefulImageView? = null

    /**
     * Each constant holds the state name that setState passes to showImageForState for olf, ulf
     * and fence respectively.
     */
    enum class FenceState(val olf: String, val ulf: String, val fence: String) {
        START("olfred_start", "ulfred_start", "fence_state01_start"),
        HOLD_BOTTOM("olfred_holdBottom", "ulfred_holdBottom", "fence_state02_holdBottom"),
        HOLD_TOP("olfred_holdTop", "ulfred_holdTop", "fence_state03_holdTop"),
        END("olfred_end", "ulfred_end", "fence_state04_end")
    }

    override fun prepareViews() {
        nailsPlaced = 0

        soundPlayer.playSound(R.raw.farm001_morningbirds)

        // The casts require these three tagged views to be StatefulImageView instances, otherwise
        // a ClassCastException is thrown here.
        fence = show(T.fence_state01_start) as StatefulImageView
        ulf = show(T.ulfred_start) as StatefulImageView
        olf = show(T.olfred_start) as StatefulImageView
        setState(FenceState.START)

        // Order matters: steps[i] must hold nail i+1, because nailPlaced and onNailCompleteXX
        // index by nail number minus one. Building each Nail also hides its step view and attaches
        // its click listener.
        steps = listOf<Nail>(
                Nail(T.nail1_step01, 1, onNailCompleteCallback),
                Nail(T.nail2_step01, 2, onNailCompleteCallback),
                Nail(T.nail3_step01, 3, onNailCompleteCallback),
                Nail(T.nail4_step01, 4, onNailCompleteCallback)
        )

        // After the intro page closes, tell the start page and then bring in the bottom bridge
        onStoryPageClosedRunnableMap.put(StoryPage.FARM011_A_FENCE_REPAIR) {
            // The start page is narrated 3000 ms after the intro closes, and the bottom pose and
            // plank appear 1600 ms after the start page closes.
            handler.postDelayed({
                tell(StoryPage.FARM011_B_START_WORK) {
                    handler.postDelayed({
                        setState(FenceState.HOLD_BOTTOM)
                        show(T.bridge_bottom)
                    }, 1600)
                }
            }, 3000)
        }
    }

    internal fun setState(state: FenceState) {
        fence!!.showImageForState(state.fence)
        olf!!.showImageForState(state.olf)
        ulf!!.showImageForState(state.ulf)
        // Only the hold states show an overlay. Going to HOLD_TOP after HOLD_BOTTOM swaps the
        // bottom overlay for the top one; START and END hide both.
        if (state == FenceState.HOLD_BOTTOM) {
            show(T.ulfred_holdBottom_overlay)
        } else if (state == FenceState.HOLD_TOP) {
            hide(T.ulfred_holdBottom_overlay)
            show(T.ulfred_holdTop_overlay)
        } else {
            hide(T.ulfred_holdBottom_overlay)
            hide(T.ulfred_holdTop_overlay)
        }
    }



    /**
     * Names are matched as literal strings; any other piece name is ignored.
     */
    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        if (puzzlePiece.name == "bridge_bottom") {
            show(T.nail1)
            show(T.nail2)
            soundPlayer.playSound(R.raw.farm011_wood_plank)
        } else if (puzzlePiece.name == "bridge_top") {
            show(T.nail3)
            show(T.nail4)
            soundPlayer.playSound(R.raw.farm011_wood_plank)
        } else if (puzzlePiece.name == "nail1") {
            nailPlaced(1)
        } else if (puzzlePiece.name == "nail2") {
            nailPlaced(2)
        } else if (puzzlePiece.name == "nail3") {
            nailPlaced(3)
        } else if (puzzlePiece.name == "nail4") {
            nailPlaced(4)
        }
    }

    override fun onClick(v: View) {
    }


    /**
     * Empty until prepareViews, so nail callbacks before that would fail on indexing.
     */
    private var steps = listOf<Nail>()

    private val onNailCompleteCallback: OnNailCompletedCallback = object : OnNailCompletedCallback {
        override fun onNailComplete(nailIndex: Int) {
            onNailCompleteXX(nailIndex)
        }
    }

    /**
     * Tracks one nail's hammering progress through its own StatefulImageView and reports
     * completion through the shared callback.
     */
    inner class Nail(whichOne: T, private val whichNailIndex: Int, private val onNailComplete: OnNailCompletedCallback) : View.OnClickListener {

        var imageView: StatefulImageView? = null
        /**
         * 1 means placed but not hammered; each click advances by one until 4, which counts as
         * complete.
         */
        private var step = 1

        override fun onClick(v: View) {
            // Clicks after completion are ignored, so the completion callback fires at most once
            // per nail.
            if (step > 3) {
                return
            }
            step++
            imageView!!.showImageForState("nail${whichNailIndex}_step0${step}")
            // Step 2 and 4 play hammering1, step 3 plays hammering2; for example, the first click
            // moves nail 2 to state nail2_step02 with hammering1.
            if (step % 2 == 0) {
                soundPlayer.playSound(R.raw.farm011_hammering1)
            } else {
                soundPlayer.playSound(R.raw.farm011_hammering2)
            }
            // Only the third click reaches 4, so this is where the nail reports itself done.
            if (step == 4) {
                onNailComplete.onNailComplete(whichNailIndex)
            }
        }

        fun onNailPlaced() {
            imageView!!.visibility = View.VISIBLE
            // Raising the view keeps the nail drawn above the plank it was placed on.
            imageView!!.bringToFront()
        }

        fun isComplete(): Boolean {
            return step == 4
        }

        /**
         * Runs during construction, so the step view starts invisible and clickable until
         * nailPlaced makes it visible.
         */
        init {
            imageView = hide(whichOne) as StatefulImageView
            imageView!!.setOnClickListener(this)
        }
    }


    interface OnNailCompletedCallback {
        fun onNailComplete(nailIndex: Int)
    }

    /**
     * Both pair checks run on every completion whatever the index, so once nails 1 and 2 are done,
     * each later completion repeats the top-plank step as well.
     */
    fun onNailCompleteXX(nailIndex: Int) {
        if (steps[0].isComplete() && steps[1].isComplete()) {
            onFirstBridgeCompletelyNailed()
        }
        if (steps[2].isComplete() && steps[3].isComplete()) {
            onSecondBridgeCompletelyNailed()
        }
    }

    /**
     * whichNailIndex is 1 to 4 and maps to steps[0] to steps[3].
     */
    private fun nailPlaced(whichNailIndex: Int) {

        soundPlayer.playSound(R.raw.farm011_nail_putting)
        steps[whichNailIndex - 1].onNailPlaced()
    }

    private fun onFirstBridgeCompletelyNailed() {
        setState(FenceState.HOLD_TOP)

        // The top plank is shown 1000 ms after the pose switches to HOLD_TOP.
        handler.postDelayed({
            show(T.bridge_top)
        }, 1000L)
    }

    private fun onSecondBridgeCompletelyNailed() {
        setState(FenceState.END)
        // controlsFinishing returns true, so the end is signalled here rather than by the host.
        onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
    }

    override fun onPuzzleFinished() {
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun onScratchSuccess() {
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        // Looks up the runnable for the closed page; pages with no entry do nothing.
        return object : NarratorBoss.OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: StoryPage) {
                val runnable = onStoryPageClosedRunnableMap[storyPage]
                runnable?.run()
            }
        }
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun onPause() {
    }


    internal fun show(e: T): ImageView {
        val view = views[e]!!
        view.visibility = View.VISIBLE
        return view
    }

    private fun hide(e: T): ImageView {
        val view = views[e]!!
        view.visibility = View.INVISIBLE
        return view
    }

    private fun tell(storyPage: StoryPage, runnable: Runnable) {
        narratorLauncher.showNarrator(storyPage)
        // The wrapper removes its own entry before running, so closing the same page again does
        // not repeat the step, while the wrapped runnable may still register new entries.
        onStoryPageClosedRunnableMap[storyPage] = (Runnable {
            onStoryPageClosedRunnableMap.remove(storyPage)
            runnable.run()
        })
    }

    private fun tell(storyPage: StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    private fun showState(item: T, stateString: String) {
        val view = views[item] as StatefulImageView
        view.showImageForState(stateString)
        view.visibility = View.VISIBLE
    }

    // Registers every image view whose tag matches a view key and hides it initially
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        // A later view carrying the same tag replaces the earlier one in the map.
        for (t in T.values()) {
            if (t.name == image.nameForTagOfImageView) {
                views[t] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 2f
    }

    /**
     * Constant names must equal the image tags exactly, since onImageViewCreated matches them by
     * name.
     */
    enum class T {
        ulfred_start,
        fence_state01_start,
        olfred_start,
        bridge_bottom,
        bridge_top,
        hammer,
        ulfred_holdTop_overlay,
        ulfred_holdBottom_overlay,

        nail1,
        nail2,
        nail3,
        nail4,

        nail1_step01,
        nail2_step01,
        nail3_step01,
        nail4_step01
    }

}
