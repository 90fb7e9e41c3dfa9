/*
 * Runs a three-scene farm puzzle in which the screens are advanced by taps, by placing a puzzle
 * piece, by dragging and by Handler delays. In the outside scene the rotor loops, and tapping the
 * door or the arrow opens the door and later switches to the inside scene. Placing the "telescope"
 * piece there shows Elfina at the telescope, and 4 s later the scene swaps to a landscape behind a
 * telescope overlay. The inner touch listener pans that landscape within clamped bounds and counts
 * moves that come near a fixed target. When it accepts a hit, it schedules onSheepFound, which
 * narrates and finishes the puzzle only once that narrator page closes. Every picture is taken
 * from the views map, so onImageViewCreated and setAnimations must run before prepareViews.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.graphics.PointF
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.main.StageButtonsBoss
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

class Farm014Plugin(private val handler: Handler, private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback, private val narratorLauncher: NarratorLauncher, private val soundPlayer : SoundPlayer, private val screenHelper: ScreenHelper) : PuzzlePlugin, View.OnClickListener {
    /**
     * This is created in prepareViews and later attached as the overlay's touch listener.
     */
    private var teleBoss: TelescopeController? = null
    private var rotorAnim: ViewAndAnimation? = null
    /**
     * Entries are added only by onImageViewCreated, keyed by the enum entry whose name equals the
     * image tag.
     */
    var views : MutableMap<T, ImageView> = LinkedHashMap()
    /**
     * This is filled by setAnimations, and prepareViews requires a "rotor" key here or its !!
     * throws.
     */
    private var animations : MutableMap<String, ViewAndAnimation> = LinkedHashMap()
    /**
     * Holds one-shot actions to run when a given narrator page is closed.
     */
    private val onStoryPageClosedRunnableMap = LinkedHashMap<NarratorBoss.StoryPage, Runnable>()

    /**
     * Each entry name must match an image's nameForTagOfImageView exactly, or that image is never
     * registered and show or hide on it throws.
     */
    enum class T {
        farm014_background01,
        farm014_background02,
        elfina_looksTelescope,
        rosa_looksWindow,
        elfina_looksWindow,
        telescope,
        windmill,
        telescope_overlay,
        farm014_background03_with_sheep,
        group_outside,
        door_closed,
        door_open,
        arrow,
        sheep_in_landscape
    }

    override fun onClick(v: View) {
        //do nothing.
    }

    fun onSheepFound() {
        hide(T.farm014_background03_with_sheep)
        show(T.sheep_in_landscape)
        hide(T.telescope_overlay)
        // The finish callback is not called here. It is stored and runs only when the narrator
        // reports that this page was closed.
        tell(NarratorBoss.StoryPage.FARM014_C_FOUND_SHEEP, Runnable{onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()})
    }

    override fun prepareViews() {
        show(T.farm014_background01)
        show(T.windmill)
        soundPlayer.playSound(R.raw.trip006_wind_and_geschirr)
        // If the landscape image was not registered yet, the controller gets null and its first
        // touch throws.
        teleBoss = TelescopeController(views[T.farm014_background03_with_sheep])
        show(T.group_outside)
        val listener = View.OnClickListener { onDoorClicked() }
        // The door and the arrow share one listener, so a tap on either starts the same
        // transition.
        show(T.door_closed).setOnClickListener(listener)
        show(T.arrow).setOnClickListener(listener)
        // This is kept in a field so switchToInsideScene can stop the same animation.
        rotorAnim = animations["rotor"]
        rotorAnim!!.playInLoop(100)
    }

    private fun onDoorClicked() {
        hide(T.door_closed)
        hide(T.arrow)
        show(T.door_open)
        // The open door stays visible for 2666 ms before the inside scene replaces it.
        handler.postDelayed({switchToInsideScene()}, 2666L)
    }

    private fun switchToInsideScene() {
        hide(T.farm014_background01)
        hide(T.windmill)
        rotorAnim!!.stop(true)
        hide(T.group_outside)
        hide(T.door_open)
        show(T.telescope)
        show(T.farm014_background02)
        show(T.elfina_looksWindow)
        show(T.rosa_looksWindow)
        tell(NarratorBoss.StoryPage.FARM014_B_USE_TELESCOPE)
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        // Only a piece named "telescope" is handled, and every other placed piece is ignored.
        if(puzzlePiece.name == "telescope") {
            puzzlePiece.hide()
            onTelescopePlaced()
        }
    }

    private fun onTelescopePlaced() {
        soundPlayer.playSound(R.raw.farm003_slide)
        hide(T.elfina_looksWindow)
        // bringToFront makes this image draw above its sibling views.
        show(T.elfina_looksTelescope).bringToFront()
        handler.postDelayed(Runnable { switchToTelescopeMode() }, 4000L)
    }

    private fun switchToTelescopeMode() {
        hide(T.elfina_looksTelescope)
        soundPlayer.playSound(R.raw.trip006_wind_and_geschirr)
        hide(T.farm014_background02)
        show(T.farm014_background03_with_sheep)
        // The overlay receives the touches, but teleBoss moves the landscape view beneath it.
        show(T.telescope_overlay).
            setOnTouchListener(teleBoss)
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback? {
        return object : NarratorBoss.OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
                // Pages with no registered action, such as FARM014_B_USE_TELESCOPE, are ignored.
                val runnable = onStoryPageClosedRunnableMap[storyPage]
                if (runnable != null) {
                    runnable.run()
                }
            }
        }
    }

    override fun onPuzzleFinished() {
        //nothing to do here.
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations.clear()
        // Only the key is destructured, and each value is looked up again, so every entry is
        // copied into the cleared map.
        for((key) in animations) {
            this.animations[key] = animations[key]!!
        }
    }

    private fun show(e: T): ImageView {
        // Throws NullPointerException if this entry's image was never registered.
        val view = views[e]!!
        view.visibility = View.VISIBLE
        return view
    }

    private fun hide(e: T): ImageView {
        val view = views[e]!!
        // INVISIBLE keeps the view's layout space, unlike GONE.
        view.visibility = View.INVISIBLE
        return view
    }

    private fun tell(storyPage: NarratorBoss.StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    private fun tell(storyPage: NarratorBoss.StoryPage, runnable: Runnable) {
        narratorLauncher.showNarrator(storyPage)
        // The wrapper removes itself before it runs, so the action fires at most once. A second
        // tell for the same page replaces the pending action.
        onStoryPageClosedRunnableMap[storyPage] = Runnable {
            onStoryPageClosedRunnableMap.remove(storyPage)
            runnable.run()
        }
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 2.0F
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun onPause() {
        //nothing to do here.
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    override fun setScratchView(scratchableView: ScratchView) {
        //no scratching here.
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun onScratchSuccess() {
        //no scratching here.
    }

    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for(t in T.values()) {
            if(t.name == image.nameForTagOfImageView) {
                views[t] = imageView
                // Every registered image starts hidden and becomes visible only through show.
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        //no custom back behaviour here.
        return null
    }

    /**
     * Drags the landscape image relative to where the finger and the image were at ACTION_DOWN,
     * and decides when the sheep counts as found.
     */
    private inner class TelescopeController(private val backgroundView: ImageView?) : View.OnTouchListener {
        /**
         * Finger position captured at ACTION_DOWN.
         */
        private var startPoint: PointF? = null
        /**
         * The view's left and top captured at ACTION_DOWN, so a drag offsets from where the view
         * was.
         */
        private var startLoc : PointF? = null
        /**
         * Counts MOVE events that land near the target. It is never reset, and the hits need not
         * come one after another.
         */
        private var sheepHit = 0
        private var isSheepFound = false
        /**
         * Zero means no near move yet. Otherwise it holds the earliest time, in milliseconds, at
         * which the sheep may be accepted.
         */
        private var soonestSheepCompletion = 0L

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Perform tasks based on the action
            val action = event.action
            val fingerX = event.x
            val fingerY = event.y
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // User presses on the image
                    startPoint = PointF(
                        fingerX,
                        fingerY
                    )
                    startLoc = PointF(
                        backgroundView!!.left.toFloat(),
                        backgroundView.top.toFloat()
                    )
                }
                MotionEvent.ACTION_MOVE -> onMoved(fingerX, fingerY, event)
                MotionEvent.ACTION_UP ->                     // Finger leaves the Screen
                    startPoint = null
            }
            // Returning true consumes the gesture, so MOVE and UP events keep arriving.
            return true
        }

        private fun onMoved(
            x: Float,
            y: Float,
            event: MotionEvent
        ) {
            //finger moved
                val xShift = x - startPoint!!.x
                val yShift = y - startPoint!!.y

                //Convert to relative screen position
                var xTel = startLoc!!.x + xShift
                var yTel = startLoc!!.y + yShift
                // Converts the position to a fraction of the view size. For example, with width
                // 1000, a start left of -300 and a shift of -100, xTel is -400 and xTelRel is
                // -0.4.
                var xTelRel = xTel / backgroundView!!.width
                var yTelRel = yTel / backgroundView.height

                //Don't go out of screen
                if (xTelRel > 0.2F) xTelRel = 0.2F
                // The relative position is clamped to x between -0.57 and 0.2, and y between -0.46
                // and 0.135.
                if (yTelRel > 0.135F) yTelRel = 0.135F
                if (xTelRel < -0.57F) xTelRel = -0.57F
                if (yTelRel < -0.46F) yTelRel = -0.46F

                //Re-calculate absolute screen position
                xTel = xTelRel * backgroundView.width
                yTel = yTelRel * backgroundView.height
                // Once the sheep is found, the view stays at the target position, but moves are
                // still measured.
                if (!isSheepFound) {
                    screenHelper.setViewPositionWithShift(
                        backgroundView,
                        xTel.toInt(),
                        yTel.toInt()
                    )
                }

                //See if we're moving close to the lamb
                seeIfWereMovingCloseToTheLamb(PointF.length(xTelRel + 0.49F, yTelRel + 0.07F))
        }

        /**
         * A move counts as near when it lies within 0.25 relative units of (-0.49, -0.07). For
         * example, (-0.4, -0.1) gives a length of about 0.095, so it is a hit.
         */
        fun seeIfWereMovingCloseToTheLamb(len: Float) {
            if (len < 0.25) {
                sheepHit++
                if(soonestSheepCompletion == 0L) soonestSheepCompletion = System.currentTimeMillis()+2500
                // Needs more than 30 near moves, taken at least 2500 ms after the first near move.
                // The isSheepFound flag ensures onSheepFound is scheduled only once.
                if (!isSheepFound && sheepHit > 30 && soonestSheepCompletion < System.currentTimeMillis()) {
                    isSheepFound = true
                    // Passes exactly the target offset, so the distance to the target becomes
                    // zero.
                    val shift = PointF(-0.49F*backgroundView!!.width, -0.07F*backgroundView!!.height)
                    screenHelper.setViewPositionWithShift(backgroundView, shift.x.toInt(), shift.y.toInt())
                    // onSheepFound runs 1500 ms after the landscape is moved to the target.
                    handler.postDelayed(Runnable {onSheepFound()}, 1500)
                }
            }
        }
    }
}
