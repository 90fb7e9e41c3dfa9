/*
 * Runs a horse-grooming stage. Image views are captured by tag name into an enum-keyed map and
 * start hidden. prepareViews shows the opening horse and registers a chain of narrator-page
 * runnables, which run as the narrator reports pages closed. The chain ends by creating
 * GroomyHorse, which shows the held horse, every fur piece and a draggable Brush. Fast brush
 * strokes drain fur pieces near the brush until all are gone, and then onGroomingCompleted reports
 * the puzzle finished. onImageViewCreated must register every needed view before prepareViews
 * runs, or show and the fur setup throw.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.graphics.PointF
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import java.util.ArrayList
import java.util.EnumMap
import java.util.Random
import net.selvalix.common.Rumble
import net.selvalix.elf.main.ScreenHelper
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

class Farm012Plugin(
    private val handler: Handler,
    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
    private val narratorLauncher: NarratorLauncher,
    private val soundPlayer: SoundPlayer
) : PuzzlePlugin, View.OnClickListener, OnGroomingCompleted {
    /**
     * Filled only by onImageViewCreated. show and hide throw when an entry is missing, and the fur
     * and showState lookups fail on their non-null assertions.
     */
    var views = EnumMap<T, ImageView>(T::class.java)
    /**
     * Stays null until showHorseReadyToBeGroomed runs, so onGroomingCompleted depends on that
     * having happened first.
     */
    private var horse: GroomyHorse? = null
    /**
     * Runnables are keyed by the story page whose closing triggers them. Entries installed through
     * tell remove themselves when run, but the entry that prepareViews sets for page A stays and
     * runs again if that page closes again.
     */
    protected var onStoryPageClosedRunnableMap =
        EnumMap<NarratorBoss.StoryPage, Runnable>(NarratorBoss.StoryPage::class.java)
    private lateinit var animations : Map<String, ViewAndAnimation>

    override fun onPause() {
    }

    override fun prepareViews() {
        show(T.horse_start)
        show(T.horse_right)
        soundPlayer.playSound(R.raw.trip010_horse)
        // Once page A closes, the code waits 3 s, plays the horse sound and shows page B. Grooming
        // starts 2 s after page B closes, so at least 5 s pass between the two closings and the
        // brush appearing.
        onStoryPageClosedRunnableMap[NarratorBoss.StoryPage.FARM012_A_TALK_TO_HORSE] = Runnable {
            handler.postDelayed(Runnable {
                soundPlayer.playSound(R.raw.trip010_horse)

            tell(NarratorBoss.StoryPage.FARM012_B_GROOM_THE_HORSE, Runnable {
                handler.postDelayed(Runnable {
                    showHorseReadyToBeGroomed()
                }, 2000)

            })
        }, 3000)
        }
    }

    protected fun showHorseReadyToBeGroomed() {
        hide(T.horse_start)
        // GroomyHorse's init already shows the held horse, every fur piece and the brush, so
        // showHorse only sets the held horse visible again.
        horse = GroomyHorse(this)
        horse!!.showHorse()
    }

    override fun onScratchSuccess() {
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 1.0f
    }

    /**
     * The returned callback looks up the closed page in the runnable map, so closing a page with
     * no registered runnable does nothing.
     */
    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        return object : NarratorBoss.OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
                onStoryPageClosedRunnableMap[storyPage]?.run()
            }
        }
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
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

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
    }

    override fun onPuzzleFinished() {
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    override fun onClick(v: View) {
    }

    /**
     * Returns the view so callers can keep it, as GroomyHorse and Brush do with their image views.
     */
    private fun show(e: T): ImageView {
        val imageView = views[e] ?: throw Exception("No imageView for '${T::class.java.canonicalName}'/'${e.name}'.")
        imageView.visibility = View.VISIBLE
        return imageView
    }

    private fun hide(e: T): ImageView {
        val imageView = views[e] ?: throw Exception("No imageView for '${T::class.java.canonicalName}'/'${e.name}'.")
        imageView.visibility = View.INVISIBLE
        return imageView
    }

    private fun tell(storyPage: NarratorBoss.StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    /**
     * The wrapper removes its own entry before running the runnable. If that runnable calls tell
     * again for the same page, the new entry survives.
     */
    internal fun tell(storyPage: NarratorBoss.StoryPage, runnable: Runnable) {
        narratorLauncher.showNarrator(storyPage)
        onStoryPageClosedRunnableMap[storyPage] = Runnable {
            onStoryPageClosedRunnableMap.remove(storyPage)
            runnable.run()
        }
    }

    /**
     * Both the non-null assertion and the cast to StatefulImageView throw if the view is missing
     * or is a plain ImageView.
     */
    private fun showState(item: T, stateString: String) {
        val view = views[item]!! as StatefulImageView
        view.showImageForState(stateString)
        view.visibility = View.VISIBLE
    }

    /**
     * Matches the image's tag name against each enum name, so images with no matching constant are
     * ignored. Every matched view starts INVISIBLE until something shows it.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for (t in T.values()) {
            if (t.name == image.nameForTagOfImageView) {
                views[t] = imageView;
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * GroomyHorse nulls its callback after the first call, so this runs once per horse. The brush
     * hides at once, and 4 s later the finished horse replaces the held one, the fur is hidden and
     * the host is told the puzzle is done.
     */
    override fun onGroomingCompleted() {
        soundPlayer.playSound(R.raw.trip010_horse)
        horse!!.brush.hide()
        handler.postDelayed(Runnable {
            show(T.horse_end)
            hide(T.horse_hold)
            horse!!.hide()
            onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
        }, 4000)
    }

    enum class T {
        horse_right,
        horse_start,
        horse_end,
        horse_hold,
        brush,
        fur_0046,
        fur_0047,
        fur_0050,
        fur_0051,
        fur_0052,
        fur_0053,
        fur_0054,
        fur_0055,
        fur_0056,
        fur_0057,
        fur_0058,
        fur_0060,
        fur_0061,
        fur_0063,
        fur_0064,
        fur_0065,
        fur_0066,
        fur_0067,
        fur_0068,
        fur_0069,
        fur_0071,
        fur_0072,
        fur_0001,
        fur_0002,
        fur_0003,
        fur_0004,
        fur_0005,
        fur_0006,
        fur_0007,
        fur_0008,
        fur_0009,
        fur_0010,
        fur_0011,
        fur_0012,
        fur_0013,
        fur_0015,
        fur_0016,
        fur_0017,
        fur_0018,
        fur_0019,
        fur_0020,
        fur_0022,
        fur_0023,
        fur_0024,
        fur_0025,
        fur_0026,
        fur_0027,
        fur_0028,
        fur_0029,
        fur_0031,
        fur_0032,
        fur_0033,
        fur_0034,
        fur_0035,
        fur_0036,
        fur_0037,
        fur_0038,
        fur_0039,
        fur_0040,
        fur_0041,
        fur_0042,
        fur_0043,
        fur_0044,
        fur_0045
    }

    /**
     * Owns the fur pieces and decides when grooming is complete. It reports completion through the
     * callback passed in, which here is the plugin itself.
     */
    inner class GroomyHorse(callback: OnGroomingCompleted) {
        val brush: Brush
        private val horseImageView: ImageView
        private var isSheared = false
        private val woolParts: MutableList<Fur> = ArrayList<Fur>()
        /**
         * Cleared after the first completion, so the callback cannot fire twice. groom also checks
         * it before completing.
         */
        private var callback: OnGroomingCompleted? = null

        init {
            this.callback = callback

            horseImageView = show(T.horse_hold)

            for (t in arrayOf(
                T.fur_0001,
                T.fur_0002,
                T.fur_0003,
                T.fur_0004,
                T.fur_0005,
                T.fur_0006,
                T.fur_0007,
                T.fur_0008,
                T.fur_0009,
                T.fur_0010,
                T.fur_0011,
                T.fur_0012,
                T.fur_0013,
                T.fur_0015,
                T.fur_0016,
                T.fur_0017,
                T.fur_0018,
                T.fur_0019,
                T.fur_0020,
                T.fur_0022,
                T.fur_0023,
                T.fur_0024,
                T.fur_0025,
                T.fur_0026,
                T.fur_0027,
                T.fur_0028,
                T.fur_0029,
                T.fur_0031,
                T.fur_0032,
                T.fur_0033,
                T.fur_0034,
                T.fur_0035,
                T.fur_0036,
                T.fur_0037,
                T.fur_0038,
                T.fur_0039,
                T.fur_0040,
                T.fur_0041,
                T.fur_0042,
                T.fur_0043,
                T.fur_0044,
                T.fur_0045,
                T.fur_0046,
                T.fur_0047,
                T.fur_0050,
                T.fur_0051,
                T.fur_0052,
                T.fur_0053,
                T.fur_0054,
                T.fur_0055,
                T.fur_0056,
                T.fur_0057,
                T.fur_0058,
                T.fur_0060,
                T.fur_0061,
                T.fur_0063,
                T.fur_0064,
                T.fur_0065,
                T.fur_0066,
                T.fur_0067,
                T.fur_0068,
                T.fur_0069,
                T.fur_0071,
                T.fur_0072
            )) {
                // Each Fur constructor shows its view and brings it to front, so the pieces stack
                // in the order of this array. A fur view that was never registered makes the
                // non-null assertion throw here.
                woolParts.add(Fur(views[t]!!))
            }
            // The brush is built after all fur pieces, so its own bringToFront puts it above every
            // piece.
            brush = Brush(this)
        }

        /**
         * On every call, each fur piece is cut against the brush's position and the code counts
         * how many are now GONE. Completion fires only when that count equals the list size. An
         * empty list would therefore complete on the first call. isSheared makes later calls do
         * nothing.
         */
        fun groom(imageView: ImageView) {
            if (!isSheared) {
                var cutCount = 0
                var total = 0
                for (fur in woolParts) {
                    fur.cut(imageView)
                    if (fur.imageView.visibility == View.GONE) {
                        cutCount++
                    }
                    total++
                }

                if (cutCount == total && callback != null) {
                    onCuttingComplete()
                    isSheared = true
                }
            }

        }

        private fun onCuttingComplete() {
            callback?.onGroomingCompleted()
            callback = null
        }

        fun showWoolPieces() {
            for (fur in woolParts) {
                fur.show()
            }
        }

        fun hide() {
            for (fur in woolParts) {
                fur.hide()
            }
            brush.hide()
        }

        fun showHorse() {
            horseImageView.visibility = View.VISIBLE
        }

        inner class Fur {
            /**
             * Set to 1.0 by show. A piece disappears only once this drops strictly below zero.
             */
            private var energy = 0.0f
            val imageView: ImageView

            constructor(imageView: ImageView) {
                this.imageView = imageView

                this.show()

            }

            fun show() {
                imageView.visibility = View.VISIBLE
                imageView.bringToFront()
                energy = 1.0f
            }

            /**
             * Drains four times the given amount. With an amount of 0.25, energy goes from 1.0 to
             * exactly 0.0, which is not below zero, so the piece needs a second drain. With 0.1,
             * it goes 1.0, 0.6, 0.2, -0.2 and the piece disappears on the third.
             */
            fun eatEnergy(secondsPassed: Float) {
                energy -= secondsPassed * 4.0f
                if (energy < 0.0f && imageView.visibility == View.VISIBLE) {
                    imageView.visibility = View.GONE
                }
            }

            /**
             * The centre distance is measured in units of 30% of the brush width and capped at 1,
             * so a piece at or beyond that span loses nothing. With a brush 200 px wide the span
             * is 60 px. A piece 30 px away gives 0.5, drains 0.5 × 4 = 2 and vanishes in one cut.
             */
            fun cut(razorImageView: ImageView) {
                var distInBelly = getDistanceBetweenXandCenterOfB(razorImageView, imageView)
                val span = razorImageView.width * 0.3f
                distInBelly /= span
                eatEnergy(1.0f * (1.0f - if (distInBelly > 1.0f) 1.0f else distInBelly))
            }

            /**
             * Positions come from the leftMargin and topMargin of FrameLayout.LayoutParams plus
             * half the view size, using integer division. Views laid out any other way throw on
             * the cast or give the wrong centre.
             */
            private fun getDistanceBetweenXandCenterOfB(x: ImageView, b: ImageView): Float {
                var params = x.layoutParams as FrameLayout.LayoutParams
                val x1 = params.leftMargin + x.width / 2
                val y1 = params.topMargin + x.height / 2

                params = b.layoutParams as FrameLayout.LayoutParams
                val x2 = params.leftMargin + b.width / 2
                val y2 = params.topMargin + b.height / 2
                val dx = (x1 - x2).toFloat()
                val dy = (y1 - y2).toFloat()
                return PointF.length(dx, dy)
            }

            fun hide() {
                imageView.visibility = View.GONE
            }

        }

    }

    /**
     * Drags the brush under the finger and turns fast strokes into calls to groom, with vibration
     * and sound as feedback.
     */
    inner class Brush(groomyHorse: GroomyHorse) : View.OnTouchListener {
        private var groomyHorse: GroomyHorse
        private val imageView: ImageView
        private var groomed = false
        private var rubbed = false
        private var lastPos: PosAtTime? = null
        /**
         * Counts fast moves since the last cut or the last press.
         */
        private var inARow = 0
        /**
         * A cut is allowed again only once the current time passes this timestamp in milliseconds.
         * Zero means it is allowed now.
         */
        private var nextCuttingAllowed: Long = 0
        private val rumble: Rumble
        private val random = Random()

        init {
            this.groomyHorse = groomyHorse

            imageView = show(T.brush)
            imageView.bringToFront()
            imageView.setOnTouchListener(this)
            rumble = Rumble(imageView.context)
        }

        protected fun cutSomeWool() {
            groomyHorse.groom(imageView)
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val loc = IntArray(2)
            // A detached view has no parent to measure against, so the event is refused.
            if (v.parent == null) {
                return false
            }
            (v.parent as ViewGroup).getLocationOnScreen(loc)

            when (event.action) {
                // Resets all stroke state so each press starts fresh. The first move after a press
                // only records a position.
                MotionEvent.ACTION_DOWN -> {
                    v.bringToFront()
                    lastPos = null
                    nextCuttingAllowed = 0
                    inARow = 0
                    groomed = false
                    onRazorStartBeingHeld()

                }
                MotionEvent.ACTION_MOVE -> {
                    val dim = v.width.toFloat()

                    val centerX = v.width / 2
                    val centerY = v.height / 2
                    // Converts the finger's screen position into the parent's coordinates and
                    // subtracts half the view size.
                    val x = event.rawX.toInt() - loc[0] - centerX
                    val y = event.rawY.toInt() - loc[1] - centerY

                    // center the brush under the finger.

                    ScreenHelper.setViewPosition(v, x, y)

                    val now = System.currentTimeMillis()
                    val prevPos = lastPos
                    // Positions are stored in brush widths, so the speed threshold in
                    // onHandleMovement does not depend on the brush's size in pixels.
                    val xNorm = x / dim
                    val yNorm = y / dim
                    lastPos = PosAtTime(PointF(xNorm, yNorm), now)

                    if (prevPos != null) {
                        var prevMovementValid = onHandleMovement(prevPos, lastPos!!)
                        if (prevMovementValid) {
                            rumble.oneRumble()
                            inARow++
                            playBrushSound()
                            // A cut needs more than five fast moves in a row and the 110 ms
                            // throttle to have expired. While throttled, inARow keeps growing, so
                            // the first fast move after the window ends cuts straight away.
                            if (inARow > 5) {
                                if (nextCuttingAllowed < now) {
                                    cutSomeWool()
                                    inARow = 0
                                    groomed = true
                                    nextCuttingAllowed = now + 110
                                }
                            }
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    onRazorStoppedBeingHeld(v, event, loc)
                    listOf(R.raw.farm012_brush1, R.raw.farm012_brush2, R.raw.farm012_brush3).forEach { soundPlayer.stopSound(it) }
                    // The horse reacts only if this press actually groomed at least once. Only the
                    // brush sounds stop, so the lift cuts off no horse sound, not even the
                    // completion sound.
                    if (groomed) {
                        playHorseSound()
                    }
                    // Clearing the last position means the next stroke cannot be measured against
                    // where this one ended.
                    lastPos = null
                }
            }

            return true
        }

        private fun onRazorStartBeingHeld() {

        }

        private fun onRazorStoppedBeingHeld(v: View, event: MotionEvent, loc: IntArray) {

        }

        private fun playBrushSound() {

            // Picks one of the three brush sounds with equal chance.
            val selector = random.nextInt(3)
            if (selector == 0) {
                soundPlayer.playSound(R.raw.farm012_brush1);
            } else if (selector == 1) {
                soundPlayer.playSound(R.raw.farm012_brush2);
            } else if (selector == 2) {
                soundPlayer.playSound(R.raw.farm012_brush3);
            }

        }

        private fun playHorseSound() {
            val selector = random.nextInt(2)
            if (selector == 0) {
                soundPlayer.playSound(R.raw.farm012_horse_short1);
            } else if (selector == 1) {
                soundPlayer.playSound(R.raw.farm012_horse_short2);
            }

        }

        /**
         * Speed is the distance in brush widths, scaled by 10000, divided by the elapsed
         * milliseconds, and must exceed 100. For a 200 px brush moving 10 px in 16 ms: 0.05 ×
         * 10000 / 16 ≈ 31, which is too slow. Moving 40 px in 16 ms gives 125, which counts. If dt
         * is 0, any movement gives Infinity and passes, while no movement gives NaN and fails.
         */
        private fun onHandleMovement(prevPos: PosAtTime, lastPos: PosAtTime): Boolean {
            val distance = PointF.length(prevPos.pos.x - lastPos.pos.x, prevPos.pos.y - lastPos.pos.y)
            val dist = distance * 10000.0f
            val dt = (lastPos.time - prevPos.time).toFloat()
            val friction = dist / dt
            if (friction > 100) {
                return true
            }
            return false
        }

        fun hide() {
            imageView.visibility = View.GONE
        }

        fun showImageView() {
            imageView.visibility = View.VISIBLE
            imageView.bringToFront()
        }

        /**
         * Redirects later cuts to another GroomyHorse.
         */
        fun setWool(wool: GroomyHorse) {
            groomyHorse = wool
        }

        fun bringToFront() {
            imageView.bringToFront()
        }
    }

    /**
     * Holds a position in brush widths together with the time it was recorded in milliseconds.
     */
    inner class PosAtTime {
        var pos: PointF
        var time: Long

        constructor(pos: PointF, time: Long) {
            this.pos = pos
            this.time = time
        }
    }

}
