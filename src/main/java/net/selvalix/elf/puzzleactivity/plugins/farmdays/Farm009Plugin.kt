/*
 * Runs a scripted farm puzzle scene by showing and hiding image views whose tags match the enum
 * entries. Each view is registered and hidden as it is created, and prepareViews then shows the
 * starting scene. Tapping the cage door slides it open, and timed handler posts bring in the elves
 * and then the rabbit. Placed pieces are routed by name through four steps: rabbit, two dirt
 * pieces, rabbit_back and carrot. A dirt counter gates the step after the dirt pieces. The carrot
 * step reports completion through the callback after a delay.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.graphics.PointF
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.OnPuzzleFinishedCallback
import net.selvalix.elf.puzzleactivity.SoundPlayer
import net.selvalix.elf.puzzleactivity.plugins.MoveAnimation
import net.selvalix.elf.puzzleactivity.plugins.PuzzlePlugin
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.farm.R

class Farm009Plugin(private val handler: Handler, private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback, private val soundPlayer: SoundPlayer) :
        PuzzlePlugin,
        View.OnClickListener {

    /**
     * Incremented once per dirt01 or dirt02 placement; only the placement that makes it exactly 2
     * triggers onAllDirtRemoved, and any later increments trigger nothing.
     */
    private var dirtPlaced = 0
    /**
     * Filled by onImageViewCreated, and every show and hide call looks up this map, so an entry
     * missing when prepareViews or a step runs makes that call throw.
     */
    var views: MutableMap<T, ImageView> = mutableMapOf()
    /**
     * Set in slideDoorOpen so the door slides at most once, even if a second touch arrives before
     * the listener is removed.
     */
    private var wasDoorAlreadyOpened: Boolean = false
    private var onStoryPageClosedRunnableMap: MutableMap<NarratorBoss.StoryPage, Runnable> = mutableMapOf()
    private var animations: Map<String, ViewAndAnimation>? = null


    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun onScratchSuccess() {
    }

    /**
     * Completion is reported by this class, through onPuzzleFinishedByPlugin posted at the end of
     * onCarrotGiven.
     */
    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 3.0f
    }

    override fun onClick(v: View) {
    }

    override fun onPause() {
    }

    override fun onPuzzleFinished() {

    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun prepareViews() {
        show(T.dirt_nopuzzle01)
        show(T.dirt_nopuzzle02)
        show(T.dirt03)

        show(T.rabbit_neutral).bringToFront()
        show(T.cage_front).bringToFront()

        // Only ACTION_DOWN is consumed; returning true for it keeps the gesture on this view, and
        // other actions return false. After the first open the listener removes itself, so later
        // taps do nothing.
        show(T.cage_door).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    if (!wasDoorAlreadyOpened) {
                        slideDoorOpen()
                        view.setOnTouchListener(null)
                    }
                    return true
                }
                return false
            }
        })
        // show is called again only to get the door view, so it can be raised above cage_front and
        // the rabbit.
        show(T.cage_door).bringToFront()
        show(T.barrel_back)
        show(T.barrel_front)
    }

    private fun slideDoorOpen() {
        val cage_door = views[T.cage_door]!!

        // Timing from a tap: the door slides for 1500 ms, ulfred_start appears at 1200 ms,
        // showElves runs at 4200 ms, and the rabbit swap follows 1300 ms later, at 5500 ms.
        MoveAnimation(cage_door, PointF(0.8f, 0.0f), 1500L).startWithEaseOutButStayAtEnd()

        wasDoorAlreadyOpened = true

        handler.postDelayed(object : Runnable {
            override fun run() {
                val ulfred_start = show(T.ulfred_start)
                ulfred_start.bringToFront()
            }
        }, 1200L)

        handler.postDelayed(object : Runnable {
            override fun run() {
                showElves()
            }
        }, 4200L)

        soundPlayer.playSound(R.raw.farm009_slide_door)
    }

    private fun showElves() {
        show(T.olfred_showdoor).bringToFront()
        show(T.ulfred_start).bringToFront()
        handler.postDelayed(object : Runnable {
            override fun run() {
                showRabbitToBeTakenOut()
            }
        }, 1300)
    }

    private fun showRabbitToBeTakenOut() {
        hide(T.rabbit_neutral)
        show(T.rabbit)
        hide(T.olfred_showdoor)
        show(T.olfred_showrabbit).bringToFront()
    }


    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        // Pieces with any other name are ignored, so a placement outside these four changes
        // nothing.
        when (puzzlePiece.name) {
            "rabbit" -> onRabbitPlaced(puzzlePiece)
            "dirt01", "dirt02" -> onDirtPlaced(puzzlePiece)
            "rabbit_back" -> onRabbitPutBack(puzzlePiece)
            "carrot" -> onCarrotGiven()
        }
    }

    private fun onCarrotGiven() {
        hide(T.ulfred_rabbitback)
        show(T.ulfred_end).bringToFront()

        hide(T.olfred_holdcarrot)
        show(T.olfred_end).bringToFront()


        // Swaps the neutral rabbit shown again by onRabbitPutBack for the happy one.
        hide(T.rabbit_neutral)
        show(T.rabbit_happy)

        hide(T.carrot)

        soundPlayer.playSound(R.raw.farm009_chewing_carrot)

        // The 3000 ms delay leaves the chewing sound and the end poses on screen before the puzzle
        // is reported finished.
        handler.postDelayed(object : Runnable {
            override fun run() {
                onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
            }
        }, 3000)
    }


    private fun onRabbitPutBack(puzzlePiece: PuzzlePiece) {
        // The dropped piece is hidden and the scene's own rabbit_neutral view stands in for it.
        puzzlePiece.hide()

        show(T.rabbit_neutral)

        hide(T.ulfred_rabbitback)
        show(T.ulfred_end).bringToFront()

        hide(T.olfred_showrabbitback)
        show(T.olfred_holdcarrot).bringToFront()

        soundPlayer.playSound(R.raw.farm009_rabbit_moved)

        show(T.carrot).bringToFront()
    }

    private fun onDirtPlaced(puzzlePiece: PuzzlePiece) {
        dirtPlaced++
        puzzlePiece.hide()
        soundPlayer.playSound(R.raw.farm003_slide)

        // Re-raised after each dirt placement so the barrel front stays above the other views.
        show(T.barrel_front).bringToFront()

        if (dirtPlaced == 2) {
            onAllDirtRemoved()
        }
    }

    private fun onAllDirtRemoved() {
        // Runs 2000 ms after the second dirt piece. It shows straw, swaps the elves' poses and
        // offers the rabbit_back piece for the next placement.
        handler.postDelayed(object : Runnable {
            override fun run() {
                show(T.straw)

                hide(T.ulfred_rabbit)
                show(T.ulfred_rabbitback).bringToFront()
                show(T.rabbit_back).bringToFront()

                hide(T.olfred_showdirt)
                show(T.olfred_showrabbitback).bringToFront()
            }
        }, 2000)
    }

    private fun onRabbitPlaced(puzzlePiece: PuzzlePiece) {
        puzzlePiece.hide()
        // The rabbit placement swaps the fixed dirt images for the dirt01 and dirt02 views, which
        // are then worked with by onDirtPlaced.
        show(T.dirt01)
        show(T.dirt02)

        soundPlayer.playSound(R.raw.farm009_rabbit_moved)

        hide(T.dirt_nopuzzle01)
        hide(T.dirt_nopuzzle02)

        hide(T.olfred_showrabbit)
        show(T.olfred_showdirt).bringToFront()

        hide(T.ulfred_start)
        show(T.ulfred_rabbit).bringToFront()
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        return object : NarratorBoss.OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
                // Closed pages with no registered runnable are ignored.
                val runnable = onStoryPageClosedRunnableMap[storyPage]
                if (runnable != null) {
                    runnable.run()
                }
            }
        }
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }


    /**
     * Returns the view so callers can chain bringToFront. An unregistered entry throws a plain
     * Exception naming the enum class and the entry.
     */
    private fun show(e: T): ImageView {
        if (views[e] != null) {
            views[e]!!.visibility = View.VISIBLE
            return views[e]!!
        } else {
            throw Exception("No imageView for '" + T::class.java.canonicalName + "'/'" + e.name + "'.")
        }
    }

    private fun hide(e: T): ImageView {
        if (views[e] != null) {
            // INVISIBLE hides the view but keeps its layout space, so showing it again does not
            // shift other views.
            views[e]!!.visibility = View.INVISIBLE
            return views[e]!!
        } else {
            throw Exception("No imageView for '" + T::class.java.canonicalName + "'/'" + e.name + "'.")
        }
    }

    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        // Each entry is compared by exact name with the image's tag name; a match registers the
        // view and starts it hidden, and images with no matching entry are left untouched.
        for (e in T.values()) {
            if (e.name.equals(image.nameForTagOfImageView)) {
                views[e] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    // Entry names match the tag names of the image views this plugin controls.
    enum class T {
        straw,
        dirt01,
        dirt02,
        dirt03,
        dirt_nopuzzle01,
        dirt_nopuzzle02,
        cage_front,
        dirt,
        barrel_back,
        cage_door,
        olfred_showdoor,
        olfred_showrabbit,
        olfred_showrabbitback,
        olfred_start,
        olfred_end,
        olfred_showdirt,
        olfred_holdcarrot,
        ulfred_end,
        ulfred_rabbit,
        ulfred_rabbitback,
        ulfred_start,
        carrot,
        rabbit_happy,
        rabbit_neutral,
        rabbit,
        rabbit_back,
        barrel_front,
    }
}
