/*
 * Runs a fence-repair puzzle: after two narrated story pages a bottom plank appears; the player
 * drags it and two nails into place and taps each nail until it is hammered in, then repeats this
 * for a top plank, after which the plugin reports the puzzle finished. Image views arrive through
 * onImageViewCreated, are stored by tag in the views map and start hidden; show and hide toggle
 * them, and setState switches the fence and both characters together. prepareViews must run after
 * every needed view is registered, because it and the Nail constructors look views up with !!.
 * Closed story pages are routed through a page-to-runnable map filled by prepareViews and tell.
 */
package net.selvalix.elf.puzzleactivity.plugins.easter

import android.os.Handler
import android.view.View
import android.widget.ImageView

import java.util.EnumMap

import net.selvalix.elf.main.StageButtonsBoss.OnBackButtonClickedListener
import net.selvalix.elf.main.StatefulImageView
import net.selvalix.elf.narrator.NarratorBoss.OnStoryPageClosedCallback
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

class Easter004Plugin(
    private val handler: Handler,
    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
    private val narratorLauncher: NarratorLauncher,
    private val soundPlayer: SoundPlayer,
) : PuzzlePlugin,
    View.OnClickListener
{
    // Constant names must equal the image tags exactly, since onImageViewCreated matches them by
    // name.
    enum class T {
        ulfred_start,
        fence_state01_start,
        olfred_start,
        bridge_bottom,
        bridge_top,
        hammer,
        ulfred_holdTop_overlay,
        ulfred_holdBottom_overlay,
        nail1, nail2, nail3, nail4,
        nail1_step01, nail2_step01, nail3_step01, nail4_step01;
    }

    private var expectedStory: StoryPage? = null
    var views: EnumMap<T, ImageView> = EnumMap(T::class.java)
    private var animations: Map<String, ViewAndAnimation>? = null
    private var fence: StatefulImageView? = null
    private var olf: StatefulImageView? = null
    private var ulf: StatefulImageView? = null
    // One Nail per nail, list index 0 to 3 for nails 1 to 4; null until prepareViews runs.
    private var steps: List<Nail>? = null
    private var nailsPlaced: Int = 0
    // Forwards every nail completion to onNailCompleteXX, which ignores the index and rechecks
    // both pairs.
    private val onNailCompleteCallback = object : OnNailCompletedCallback {
        override fun onNailComplete(nailIndex: Int) {
            onNailCompleteXX(nailIndex)
        }
    }

    // Entries added by tell remove themselves when run; the entry set in prepareViews stays for
    // the life of the plugin.
    protected var onStoryPageClosedRunnableMap
            : EnumMap<StoryPage, Runnable?>
            = EnumMap(StoryPage::class.java)

    // Nails 1 and 2 hold the bottom plank and nails 3 and 4 the top one, so whichever nail
    // finishes a pair triggers that plank's next step.
    protected fun onNailCompleteXX(nailIndex: Int) {
        steps?.let {
            if (it[0].isComplete() && it[1].isComplete()) {
                onFirstBridgeCompletelyNailed()
            }

            if (it[2].isComplete() && it[3].isComplete()) {
                onSecondBridgeCompletelyNailed()
            }
        }
    }

    override fun prepareViews() {
        nailsPlaced = 0
        soundPlayer.playSound(R.raw.farm001_morningbirds)
        fence = show(T.fence_state01_start) as StatefulImageView
        ulf = show(T.ulfred_start) as StatefulImageView
        olf = show(T.olfred_start) as StatefulImageView

        setState(FenceState.START)

        // Each Nail constructor hides its step image and attaches a click listener, so the step
        // views must already be registered.
        steps = listOf(
            Nail(T.nail1_step01, 1, onNailCompleteCallback),
            Nail(T.nail2_step01, 2, onNailCompleteCallback),
            Nail(T.nail3_step01, 3, onNailCompleteCallback),
            Nail(T.nail4_step01, 4, onNailCompleteCallback)
        )

        // After the fence repair story: wait, tell the work story, then hold up the bottom plank
        onStoryPageClosedRunnableMap[StoryPage.FARM011_A_FENCE_REPAIR] = Runnable {
            // Timeline: 3000 ms after the fence story closes, the work story is shown; 1600 ms
            // after that one closes, the characters hold the bottom plank and it becomes visible.
            handler.postDelayed({
                tell(StoryPage.FARM011_B_START_WORK, Runnable {
                    handler.postDelayed({
                        setState(FenceState.HOLD_BOTTOM)
                        show(T.bridge_bottom)
                    }, 1600)
                })
            }, 3000)
        }
    }

    override fun setScratchView(scratchableView: ScratchView) {}

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    override fun onPause() {
    }

    override fun onScratchSuccess() {
    }

    // Requires prepareViews to have assigned fence, olf and ulf, otherwise the !! calls throw.
    fun setState(fenceState: FenceState) {
        fence!!.showImageForState(fenceState.fence)
        olf!!.showImageForState(fenceState.olf)
        ulf!!.showImageForState(fenceState.ulf)

        // START and END hide both overlays. Moving to HOLD_TOP swaps the bottom overlay for the
        // top one.
        if (fenceState == FenceState.HOLD_BOTTOM) {
            show(T.ulfred_holdBottom_overlay)
        }
        else if (fenceState == FenceState.HOLD_TOP) {
            hide(T.ulfred_holdBottom_overlay)
            show(T.ulfred_holdTop_overlay)
        } else {
            hide(T.ulfred_holdBottom_overlay)
            hide(T.ulfred_holdTop_overlay)
        }
    }

    // Each constant carries the state strings handed to showImageForState for the two characters
    // and the fence.
    enum class FenceState(
        val olf: String,
        val ulf: String,
        val fence: String
    ) {
        START("olfred_start", "ulfred_start", "fence_state01_start"),
        HOLD_BOTTOM("olfred_holdBottom", "ulfred_holdBottom", "fence_state02_holdBottom"),
        HOLD_TOP("olfred_holdTop", "ulfred_holdTop", "fence_state03_holdTop"),
        END("olfred_end", "ulfred_end", "fence_state04_end"),
        ;
    }

    override fun onPuzzleFinished() {
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 1f;
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    // Pairs with the call to onPuzzleFinishedByPlugin made once the top plank is fully nailed.
    override fun controlsFinishing(): Boolean {
        return true
    }

    // Placing a plank reveals its two draggable nails; placing a nail reveals the matching
    // tap-to-hammer image. Pieces with any other name are ignored.
    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        if (puzzlePiece.name == "bridge_bottom") {
            show(T.nail1)
            show(T.nail2)
            soundPlayer.playSound(R.raw.farm011_wood_plank)
        }

        else if (puzzlePiece.name == "bridge_top") {
            show(T.nail3)
            show(T.nail4)
            soundPlayer.playSound(R.raw.farm011_wood_plank)
        }

        else if (puzzlePiece.name == "nail1") {
            nailPlaced(1)
        }

        else if (puzzlePiece.name == "nail2") {
            nailPlaced(2)
        }

        else if (puzzlePiece.name == "nail3") {
            nailPlaced(3)
        }

        else if (puzzlePiece.name == "nail4") {
            nailPlaced(4)
        }
    }

    // nailIndex is 1-based, so nail 3 maps to steps[2].
    private fun nailPlaced(nailIndex: Int) {
        soundPlayer.playSound(R.raw.farm011_nail_putting)

        steps?.let {
            it[nailIndex-1].onNailPlaced()
        }
    }

    // The characters switch to holding the top plank at once, and the plank itself appears 1000 ms
    // later.
    private fun onFirstBridgeCompletelyNailed() {
        setState(FenceState.HOLD_TOP)

        handler.postDelayed({
            show(T.bridge_top)
        }, 1000)
    }

    private fun onSecondBridgeCompletelyNailed() {
        setState(FenceState.END)

        onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
    }

    override fun getOnBackButtonClickedListener(): OnBackButtonClickedListener? {
        return null
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    // Pages without an entry in the map are closed with no further action.
    override fun getStoryClosedCallbackReceiver(): OnStoryPageClosedCallback {
        return object : OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: StoryPage) {
                val runnable = onStoryPageClosedRunnableMap[storyPage]
                runnable?.run()
            }
        }
    }

    override fun onClick(v: View) {
    }

    // Every image is checked against all constants; an image whose tag matches none is not stored,
    // and a matched one starts invisible.
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for(t in T.values()) {
            val nameForTagOfImageView = image.nameForTagOfImageView
            if (t.name == nameForTagOfImageView) {
                views[t] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    // Throws if no view was registered under t.
    fun show(t: T): ImageView {
        val view: ImageView = views[t]!!
        view.visibility = View.VISIBLE
        return view
    }

    private fun hide(t: T): ImageView {
        val view: ImageView = views[t]!!
        view.visibility = View.INVISIBLE
        return view
    }

    private fun tell(storypage: StoryPage) {
        narratorLauncher.showNarrator(storypage)
    }

    // The runnable removes its own entry before running the listener, so the listener may register
    // a new one for the same page; a later call for the same page replaces any earlier entry.
    private fun tell(storypage: StoryPage, onNarratorCloseListener: Runnable) {
        narratorLauncher.showNarrator(storypage)
        onStoryPageClosedRunnableMap[storypage] = Runnable {
            onStoryPageClosedRunnableMap.remove(storypage)
            onNarratorCloseListener.run()
        }
    }

    private fun showState(item: T, stateString: String) {
        val view: StatefulImageView = views[item]!! as StatefulImageView
        view.showImageForState(stateString)
        view.setVisibility(View.VISIBLE)
    }

    interface OnNailCompletedCallback {
        fun onNailComplete(nailIndex: Int)
    }

    // Tracks how far one nail has been hammered and shows the matching image.
    inner class Nail(
        whichOne: T,
        private val whichNailIndex: Int,
        private val onNailComplete: OnNailCompletedCallback
    ) : View.OnClickListener {
        var imageView: StatefulImageView? = null
        /**
         * Ranges from 1 to 4; 1 matches the nailN_step01 image shown when the nail is placed.
         */
        private var step: Int = 1

        init {
            imageView = hide(whichOne) as StatefulImageView
            imageView!!.setOnClickListener(this)
        }

        /**
         * Trace for nail 2: three taps move step to 2, 3 and 4, showing nail2_step02, nail2_step03
         * and nail2_step04; the third tap reports completion, and later taps do nothing. Steps 2
         * and 4 play hammering1, step 3 plays hammering2.
         */
        override fun onClick(v: View) {
            if (step <= 3) {
                step++
                imageView!!.showImageForState("nail" + whichNailIndex + "_step0" + step)

                if (step % 2 == 0) {
                    soundPlayer.playSound(R.raw.farm011_hammering1)
                } else {
                    soundPlayer.playSound(R.raw.farm011_hammering2)
                }

                if (step == 4) {
                    onNailComplete.onNailComplete(whichNailIndex)
                }
            }
        }

        /**
         * bringToFront makes the image draw over its sibling views in the same parent.
         */
        fun onNailPlaced() {
            imageView!!.visibility = View.VISIBLE
            imageView!!.bringToFront()
        }

        /**
         * True only after all three taps, which is what the pair checks in onNailCompleteXX rely
         * on.
         */
        fun isComplete(): Boolean {
            return step == 4
        }
    }
}
