/*
 * Runs a puzzle scene in which a rabbit puppet is assembled from parts and then nailed together.
 * Image views are collected into the enum-keyed map as they are created, all hidden. After that,
 * prepareViews shows the opening images, builds four Nail objects and schedules the rabbit parts
 * to appear when the make-puppets story page closes. Each placed rabbit part reveals one nail and
 * unlocks its target name. Dropping a nail piece near an unlocked target reveals the matching
 * Nail, and three taps hammer it in. Once all four nails are complete, the end image shows and the
 * plugin reports the puzzle finished 2.5 seconds later.
 */
package net.selvalix.elf.puzzleactivity.plugins.easter

import android.graphics.PointF
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import java.util.EnumMap

import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.main.StatefulImageView
import net.selvalix.elf.narrator.NarratorBoss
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

class Easter002Plugin(
    private val handler: Handler, private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
    private val narratorLauncher: NarratorLauncher, private val soundPlayer: SoundPlayer
) : PuzzlePlugin, View.OnClickListener {
    private var animations: Map<String, ViewAndAnimation>? = null
    private var expectedStory: NarratorBoss.StoryPage? = null
    private var nailsPlaced = 0
    /**
     * Filled by onImageViewCreated, keyed by the T entry whose name equals the image's tag name.
     */
    var views = EnumMap<T, ImageView>(T::class.java)
    /**
     * Names of nail targets unlocked by placed rabbit parts; getClosePuzzlePiece only accepts
     * targets whose name is listed here.
     */
    private val validTargets = ArrayList<String>()
    /**
     * Position i holds nail i+1. The list is empty until prepareViews runs, so indexing it earlier
     * throws.
     */
    private var nails: List<Nail> = ArrayList()
    /**
     * Every Nail reports completion through this object, which forwards to onNailCompleteXX.
     */
    private val onNailCompleteCallback: OnNailCompletedCallback = object : OnNailCompletedCallback {
        override fun onNailComplete(nailIndex: Int) {
            onNailCompleteXX(nailIndex)
        }
    }
    /**
     * Maps story pages to actions run when that page closes; looked up by the receiver from
     * getStoryClosedCallbackReceiver.
     */
    protected var onStoryPageClosedRunnableMap: EnumMap<StoryPage, Runnable> = EnumMap(StoryPage::class.java)

    interface OnNailCompletedCallback {
        fun onNailComplete(nailIndex : Int)
    }

    /**
     * The index is ignored and all four nails are checked, so only the call that completes the
     * last nail triggers onAllNailsComplete. Each Nail reports once, so this happens a single
     * time.
     */
    protected fun onNailCompleteXX(nailIndex: Int) {
        when {
            nails[0].isComplete &&
                    nails[1].isComplete &&
                    nails[2].isComplete &&
                    nails[3].isComplete -> {
                onAllNailsComplete()
            }
        }
    }

    /**
     * controlsFinishing returns true, so the finish callback posted here is what ends the puzzle.
     */
    private fun onAllNailsComplete() {
        hide(T.ulfred_holds_nail)
        show(T.ulfred_end)

        val delayInMs: Long = 2500
        handler.postDelayed( {
            onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
        }, delayInMs)
    }

    override fun prepareViews() {
        nailsPlaced = 0

        show(T.ulfred_start)
        show(T.rabbit_body)

        // Each Nail constructor hides its step01 view and registers a click listener on it, so
        // those views must already be in views.
        nails = mutableListOf(
            Nail(T.nail1_step01, 1, onNailCompleteCallback),
            Nail(T.nail2_step01, 2, onNailCompleteCallback),
            Nail(T.nail3_step01, 3, onNailCompleteCallback),
            Nail(T.nail4_step01, 4, onNailCompleteCallback)
        )

        // The rabbit head and hand appear 2 seconds after the puppets story page closes.
        onStoryPageClosedRunnableMap[StoryPage.EASTER002_A_MAKE_PUPPETS] = Runnable {
            onHideSawUlf()
        }

    }

    protected fun onHideSawUlf() {
        val delayInMs: Long = 2000
        handler.postDelayed( {
            hide(T.ulfred_start)
            show(T.ulfred_unsure)
            show(T.rabbit_head)
            show(T.rabbit_hand)
        }, delayInMs)
    }

    /**
     * Mapping: hand unlocks nail1, left ear nail2, head nail3, right ear nail4. The head also
     * swaps Ulfred's image and reveals both ears, which are what unlock nails 2 and 4.
     */
    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        if (puzzlePiece.name == "rabbit_head") {
            show(T.nail3)
            show(T.ulfred_holds_nail)
            hide(T.ulfred_unsure)
            validTargets.add("nail3")
            show(T.rabbit_ear_left)
            show(T.rabbit_ear_right)
            soundPlayer.playSound(R.raw.farm011_wood_plank)
        } else if (puzzlePiece.name == "rabbit_hand") {
            show(T.nail1)
            validTargets.add("nail1")
            soundPlayer.playSound(R.raw.farm011_wood_plank)
        } else if (puzzlePiece.name == "rabbit_ear_right") {
            show(T.nail4)
            validTargets.add("nail4")
            soundPlayer.playSound(R.raw.farm011_wood_plank)
        } else if (puzzlePiece.name == "rabbit_ear_left") {
            show(T.nail2)
            validTargets.add("nail2")
            soundPlayer.playSound(R.raw.farm011_wood_plank)
        }
    }

    /**
     * nailIndex is 1-based, matching the number in the target name.
     */
    private fun nailPlaced(nailIndex: Int) {
        soundPlayer.playSound(R.raw.farm011_nail_putting)
        nails[nailIndex - 1].onNailPlaced()
    }

    // Returns the first unused valid target lying within half the dropped piece's width, marking it as used.
    private fun getClosePuzzlePiece(
        droppedPiece: PuzzlePiece,
        validTargets: List<String>
    ): PuzzlePiece? {
        val droppedImageView = droppedPiece.imageViewForPuzzlePiece
        val layout = droppedImageView!!.parent as ViewGroup
        // Compares the dropped view's top-left corner with the target's position. For a view 200
        // px wide, a target counts when it is closer than 100 px. The first match in child order
        // wins, not the nearest one.
        val droppedPiecePosX = droppedImageView.left.toFloat()
        val droppedPiecePosY = droppedImageView.top.toFloat()
        val maxDistanceAwayFromTarget = droppedImageView.width * 0.5f

        val count = layout.childCount
        for (i in 0 until count) {
            val potentialTargetView = layout.getChildAt(i)
            val potentialTargetObj = potentialTargetView.tag
            // Only children tagged with a PuzzlePiece can be targets.
            if (potentialTargetObj == null || potentialTargetObj !is PuzzlePiece) {
                continue
            }
            val potentialTarget = potentialTargetObj
            if (potentialTarget.isTargetUsed) {
                continue
            }
            if (!validTargets.contains(potentialTarget.name)) {
                continue
            }
            val distance = PointF.length(
                potentialTarget.to!!.position.x - droppedPiecePosX,
                potentialTarget.to!!.position.y - droppedPiecePosY
            )
            if (distance < maxDistanceAwayFromTarget) {
                // Marking the target used stops it from accepting a second nail.
                potentialTarget.isTargetUsed = true
                return potentialTarget
            }
        }
        return null
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    override fun onClick(v: View) {
    }

    /**
     * A new receiver is returned on each call. Pages with no registered runnable are ignored.
     */
    override fun getStoryClosedCallbackReceiver(): OnStoryPageClosedCallback? {
        return object : OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: StoryPage) {
                val runnable = onStoryPageClosedRunnableMap[storyPage]
                if (runnable != null) {
                    runnable.run()
                }
            }
        }
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    /**
     * Returns true for every piece named nail-something, whether or not a target matched. On a
     * match, the dropped piece is hidden and the Nail's own view is shown in its place. All other
     * pieces return false.
     */
    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        val whichNail: Int
        if (puzzlePiece.name.startsWith("nail")) {
            val closestPuzzlePiece = getClosePuzzlePiece(puzzlePiece, validTargets)
            if (closestPuzzlePiece != null) {
                if (closestPuzzlePiece.name == "nail1") {
                    whichNail = 1
                    puzzlePiece.hide()
                    nailPlaced(whichNail)
                } else if (closestPuzzlePiece.name == "nail2") {
                    whichNail = 2
                    nailPlaced(whichNail)
                    puzzlePiece.hide()
                } else if (closestPuzzlePiece.name == "nail3") {
                    whichNail = 3
                    nailPlaced(whichNail)
                    puzzlePiece.hide()
                } else if (closestPuzzlePiece.name == "nail4") {
                    whichNail = 4
                    nailPlaced(whichNail)
                    puzzlePiece.hide()
                }
            }
            return true
        }
        return false
    }

    override fun onPuzzleFinished() {
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 1f
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun onScratchSuccess() {
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun onPause() {
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    /**
     * The !! throws if onImageViewCreated never registered this item.
     */
    private fun show(item: T): ImageView {
        val view = views[item]!!
        view.visibility = View.VISIBLE
        return view
    }

    private fun hide(item: T): ImageView {
        val view = views[item]!!
        // INVISIBLE keeps the view's layout space, unlike GONE.
        view.visibility = View.INVISIBLE
        return view
    }

    private fun tell(storyPage: StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    /**
     * The stored wrapper removes its own entry before running closeCallback, so it fires only once
     * per tell.
     */
    private fun tell(storyPage: StoryPage, closeCallback: Runnable) {
        narratorLauncher.showNarrator(storyPage)
        onStoryPageClosedRunnableMap[storyPage] = Runnable {
            onStoryPageClosedRunnableMap.remove(storyPage)
            closeCallback.run()
        }
    }

    /**
     * The cast throws if the registered view is not a StatefulImageView.
     */
    private fun showState(item: T, stateString: String) {
        val statefulImageView = views[item] as StatefulImageView?
        statefulImageView!!.showImageForState(stateString)
        statefulImageView.visibility = View.VISIBLE
    }

    /**
     * Matches by enum constant name; every matched view starts hidden.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for (t in T.values()) {
            if (t.name == image.nameForTagOfImageView) {
                views[t] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * A nail hammered in by taps. step starts at 1, and each tap up to step 4 shows the state for
     * the new step; for nail 2 that is nail2_step02, then 03, then 04.
     */
    inner class Nail(
        whichOne: T,
        private val whichNailIndex : Int,
        private val onNailComplete: OnNailCompletedCallback
    ) : View.OnClickListener {
        /**
         * hide returns the view, which stays hidden until onNailPlaced runs.
         */
        var imageView: StatefulImageView? = hide(whichOne) as StatefulImageView
        private var step = 1

        override fun onClick(v: View) {
            // Taps after step 4 do nothing, so the completion callback fires only once.
            if (step <= 3) {
                step++
                imageView!!.showImageForState("nail" + whichNailIndex + "_step0" + step)
                // The hammer sound alternates: even steps play hammering1, odd steps play
                // hammering2.
                if (step % 2 == 0) {
                    soundPlayer.playSound(R.raw.farm011_hammering1)
                } else {
                    soundPlayer.playSound(R.raw.farm011_hammering2)
                }

                if (step == 4)
                    onNailComplete.onNailComplete(whichNailIndex)
            }
        }

        fun onNailPlaced() {
            imageView!!.visibility = View.VISIBLE
            // Brought to the front so the nail draws over the rabbit parts.
            imageView!!.bringToFront()
        }

        val isComplete: Boolean
            get() = step == 4

        init {
            imageView!!.setOnClickListener(this)
        }
    }

    /**
     * Constant names must equal the image tag names for onImageViewCreated to register views.
     */
    enum class T {
        rabbit_body, ulfred_unsure, ulfred_end, ulfred_holds_nail, ulfred_start, rabbit_head, rabbit_ear_left, rabbit_ear_right, rabbit_hand, nail1, nail2, nail3, nail4, nail1_step01, nail2_step01, nail3_step01, nail4_step01
    }
}
