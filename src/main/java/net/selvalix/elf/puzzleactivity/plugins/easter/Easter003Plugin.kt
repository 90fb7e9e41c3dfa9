/*
 * Runs an interactive puzzle stage. Placing the costume piece swaps the box images for a pump.
 * Each accepted tap on the pump animation moves Elfina one image state forward, and at state 9 the
 * mask is revealed. Placing the mask piece finishes the puzzle after a delay. The host must call
 * setAnimations and pass each view through onImageViewCreated before prepareViews, because
 * prepareViews dereferences both. The handler schedules every delayed image swap.
 */
package net.selvalix.elf.puzzleactivity.plugins.easter

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import java.util.EnumMap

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

class Easter003Plugin(internal val handler: Handler, private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback, private val narratorLauncher: NarratorLauncher, private val soundPlayer: SoundPlayer) : PuzzlePlugin, View.OnClickListener {

    /**
     * Constant names are compared to image tags in onImageViewCreated, so each name must match its
     * tag exactly.
     */
    enum class T {
        box_back,
        box_front,
        pump_corpus,
        costume,
        mask,
        elfina,
    }

    /**
     * Filled by onImageViewCreated; show and hide throw if a constant never received a view.
     */
    var views = EnumMap<T, ImageView>(T::class.java)
    private var isCostumePlaced = false
    private var isMaskPlaced = false
    private var animations: Map<String, ViewAndAnimation>? = null
    /**
     * The elfina view must be a StatefulImageView or the cast fails, and animations must already
     * hold both "pump" and "pumpback" entries.
     */
    override fun prepareViews() {
        soundPlayer.playSound(R.raw.farm001_morningbirds)
        elfina = show(T.elfina) as StatefulImageView
        show(T.box_back)
        show(T.box_front)
        // Raised so the costume piece draws above the two box images shown just before it.
        show(T.costume).bringToFront()
        pumpAnim = animations!!.get("pump")
        pumpAnim!!.hide()
        pumpBackAnim = animations!!.get("pumpback")
        pumpBackAnim!!.hide()
    }

    /**
     * Called once the costume piece is placed; it starts Elfina at state 1, so eight accepted taps
     * reach state 9.
     */
    protected fun showPumpAndCostumeAndMakeItTouchable() {
        hide(T.box_back)
        hide(T.box_front)
        show(T.pump_corpus)
        elfinaStateIndex = 1
        updateElfinaState(elfinaStateIndex)
        pumpAnim!!.show()
        // The pump body is raised first and the pump animation after it, so the animation stays on
        // top and keeps receiving touches.
        show(T.pump_corpus).bringToFront()
        pumpAnim!!.imageView.bringToFront()
        pumpAnim!!.imageView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    onPumped()
                }
                // Returning false leaves the touch unconsumed, so the view's other handling still
                // sees it.
                return false
            }
        })
    }

    private var elfina: StatefulImageView? = null
    private var elfinaStateIndex = 0
    private fun updateElfinaState(state: Int) {
        elfina!!.showImageForState("elfina_state$state")
    }

    // pumps arriving before this time are ignored
    private var pumpLockedUntil = Long.MIN_VALUE
    private var pumpAnim: ViewAndAnimation? = null
    private var pumpBackAnim: ViewAndAnimation? = null
    /**
     * Example: with the lock at Long.MIN_VALUE, a tap at time 1000 is accepted and sets the lock
     * to 1400. A tap at 1300 is then ignored, and one at 1401 is accepted.
     */
    protected fun onPumped() {
        val now = System.currentTimeMillis()
        if (pumpLockedUntil < now) {
            elfinaStateIndex++
            handler.postDelayed(object : Runnable {
                override fun run() {
                    updateElfinaState(elfinaStateIndex)
                }
            }, 700)
            // Starts 700 ms after the tap: the forward animation is swapped for the back
            // animation, and 350 ms later the forward one is shown again, stopped.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    pumpAnim!!.hide()
                    pumpBackAnim!!.bringToFront()
                    pumpBackAnim!!.play()
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            pumpAnim!!.show()
                            pumpAnim!!.stop(false)
                        }
                    }, 350)
                }
            }, 700)
            // Reached on the eighth accepted tap after the costume step; onElfinaFinished removes
            // the touch listener, so no further taps arrive.
            if (elfinaStateIndex == 9) {
                onElfinaFinished()
            }
            pumpBackAnim!!.hide()
            pumpAnim!!.play()
            pumpAnim!!.bringToFront()
            pumpLockedUntil = now + 400
        }
    }

    /**
     * The mask appears 1111 ms after the final tap.
     */
    private fun onElfinaFinished() {
        pumpAnim!!.imageView.setOnTouchListener(null)
        handler.postDelayed(object : Runnable {
            override fun run() {
                show(T.mask)
            }
        }, 1111)
    }

    /**
     * Views whose tag matches no constant are neither stored nor hidden.
     */
    override fun onImageViewCreated(image: Image, view: ImageView) {
        for (t in T.values()) {
            if (t.name == image.nameForTagOfImageView) {
                views[t] = view
                view.visibility = View.INVISIBLE
            }
        }
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, imageView: View): Boolean {
        return false
    }

    /**
     * Piece names other than costume and mask are ignored.
     */
    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        if (puzzlePiece.name == "costume") {
            showPumpAndCostumeAndMakeItTouchable()
            puzzlePiece.hide()
        } else if (puzzlePiece.name == "mask") {
            handler.postDelayed(object : Runnable {
                override fun run() {
                    onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
                }
            }, 2500)
        }
    }

    /**
     * Closing a story page runs the task that tell(page, task) registered for that page, if there
     * is one.
     */
    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        return object : NarratorBoss.OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
                storyPage?.let {
                    val runnable = onStoryPageClosedRunnableMap.get(storyPage)
                    runnable?.run()
                }
            }
        }
    }

    protected var onStoryPageClosedRunnableMap = EnumMap<NarratorBoss.StoryPage, Runnable>(NarratorBoss.StoryPage::class.java)
    override fun getPuzzleThresholdFactor(): Float {
        return 1.0f
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun onClick(v: View) {}
    override fun onPause() {}
    override fun onPuzzleFinished() {}
    override fun onScratchSuccess() {}
    override fun setScratchView(scratchableView: ScratchView) {}
    override fun setAnimations(viewsToAnimations: Map<String, ViewAndAnimation>) {
        animations = viewsToAnimations
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    private fun show(t: T): ImageView {
        val v: ImageView? = views[t]
        v!!.visibility = View.VISIBLE
        return v
    }

    private fun hide(t: T): ImageView {
        val v: ImageView? = views[t]
        v!!.visibility = View.INVISIBLE
        return v
    }

    private fun tell(storyPage: NarratorBoss.StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    /**
     * A second call for the same page replaces the earlier task. The wrapper removes itself before
     * running, so each registration fires at most once.
     */
    private fun tell(storyPage: NarratorBoss.StoryPage, uiTask: Runnable) {
        narratorLauncher.showNarrator(storyPage)
        onStoryPageClosedRunnableMap[storyPage] = object : Runnable {
            override fun run() {
                onStoryPageClosedRunnableMap.remove(storyPage)
                uiTask.run()
            }
        }
    }

    /**
     * The view stored for staticImageName must be a StatefulImageView or the cast throws.
     */
    private fun showState(staticImageName: T, state: String) {
        val imageView = views[staticImageName] as StatefulImageView?
        imageView!!.showImageForState(state)
        imageView.visibility = View.VISIBLE
    }
}
