/*
 * Runs an apple-tree puzzle stage. Image views are registered by enum name as they are created,
 * and `prepareViews` shows the opening scene and builds six `Apple` objects. Each apple falls when
 * touched, or when the device is shaken after the intro story page has closed; shaking drops them
 * in two waves of three. Each `Apple` animates its own fall with handler-posted steps, then plays
 * a drop animation, reveals its draggable piece and bumps a counter; the sixth drop starts the
 * next story page. Placed "apple" pieces fill the basket image one step at a time, and at six the
 * puzzle finishes after a delay. `onImageViewCreated` and `setAnimations` must run before
 * `prepareViews`, because `Apple`'s init reads both.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

import android.content.Context
import android.graphics.PointF
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import java.util.EnumMap
import net.selvalix.common.Rumble
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.main.StatefulImageView
import net.selvalix.elf.menuactivity.Qt
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.OnPuzzleFinishedCallback
import net.selvalix.elf.puzzleactivity.SoundPlayer
import net.selvalix.elf.puzzleactivity.plugins.NarratorLauncher
import net.selvalix.elf.puzzleactivity.plugins.PuzzlePlugin
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ShakeDetector
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.farm.R

class Trip000aPlugin(
    private val handler: Handler,
    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
    private val narratorLauncher: NarratorLauncher,
    private val soundPlayer: SoundPlayer,
    private val context: Context
) : PuzzlePlugin, View.OnClickListener, ShakeDetector.ShakeDetectedCallback {
    /**
     * Counts apples whose drop animation has ended; it rises once per apple because `startFalling`
     * only acts on `HANGING` apples.
     */
    private var droppedApples = 0
    /**
     * Stays false until the intro story page closes; until then a shake only hides the story page.
     */
    protected var allowShakingToTriggerFallingApples = false
    private var animations: Map<String, ViewAndAnimation>? = null
    /**
     * Null until the first shake wave; after that it holds the time in ms (first shake plus 2000)
     * after which a shake drops the second wave.
     */
    private var firstWaveHappenedAlready: Long? = null
    /**
     * Filled by `onImageViewCreated`, keyed by the constant whose name equals the image's tag
     * name.
     */
    var views: EnumMap<T, ImageView> = EnumMap(T::class.java)
    var apples: EnumMap<T, Apple> = EnumMap(T::class.java)
    private var applesPutInBasket = 0
    /**
     * Runnables run by the story-closed receiver for the page that closed.
     */
    protected var onStoryPageClosedRunnableMap =
        EnumMap<NarratorBoss.StoryPage, Runnable>(NarratorBoss.StoryPage::class.java)
    private val rumble = Rumble(context)
    /**
     * Set to null after the second wave so later shakes return early and `onPause` skips
     * unregistering.
     */
    private var shakeDetector: ShakeDetector? = ShakeDetector(context, this)

    override fun onClick(v: View) {
    }

    fun showShakeHelpMessage() {
        Qt.m(context, R.string.trip000_shake_screen)
    }

    /**
     * Only the first drop finds `rosa_right_start` visible; it is set to `GONE`, so the pose swap
     * and raising the basket above its siblings happen once.
     */
    fun onAnAppleHasDropped() {
        val rosa = views[T.rosa_right_start]!!
        if (rosa.visibility == View.VISIBLE) {
            rosa.visibility = View.GONE

            show(T.rosa_right)
            val basket = show(T.rosa_right_basket)
            basket.bringToFront()
        }
        droppedApples++
        if (droppedApples == 6) {
            onAllApplesHaveDropped()
        }
    }

    private fun onAllApplesHaveDropped() {
        tell(NarratorBoss.StoryPage.TRIP000_B_ALL_APPLES_DROPPED)
    }

    /**
     * Pages with no entry in the map are ignored.
     */
    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        return object : NarratorBoss.OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
                val runnable = onStoryPageClosedRunnableMap[storyPage]
                runnable?.run()
            }
        }
    }

    override fun prepareViews() {

        soundPlayer.playSound(R.raw.farm003_birds)

        show(T.trip000_appletree_background01)
        show(T.rosa_right_start)

        // Each `Apple` constructor reads `views` and `animations`, so both must already be filled.
        apples[T.apple1] = Apple(T.apple_on_tree1, T.apple1, "apple1")
        apples[T.apple2] = Apple(T.apple_on_tree2, T.apple2, "apple2")
        apples[T.apple3] = Apple(T.apple_on_tree3, T.apple3, "apple3")
        apples[T.apple4] = Apple(T.apple_on_tree4, T.apple4, "apple4")
        apples[T.apple5] = Apple(T.apple_on_tree5, T.apple5, "apple5")
        apples[T.apple6] = Apple(T.apple_on_tree6, T.apple6, "apple6")

        // If the apple tree's story is done, allow shaking
        onStoryPageClosedRunnableMap[NarratorBoss.StoryPage.TRIP000_A_INTRO_APPLE_TREE] =
            Runnable { allowShakingToTriggerFallingApples = true }

        // reset the basket count
        applesPutInBasket = 0
    }

    /**
     * The basket count is used as a 1-based index into `APPLES_IN_BASKET`, so it must stay within
     * 1..6.
     */
    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        if (puzzlePiece.name.startsWith("apple")) {
            applesPutInBasket += 1

            // Apple appears in basket
            showApple(applesPutInBasket)
            soundPlayer.playSound(R.raw.farm003_slide)

            // Hide apple
            puzzlePiece.hide()
            // Marks the target as taken so `getClosePuzzlePiece` will not claim it for a dropped
            // "horseapple".
            puzzlePiece.isTargetUsed = true

            if (applesPutInBasket == 6) {
                onAllApplesInBasket()
            }
        }
    }

    /**
     * Returns true for any piece named "horseapple…", whether or not a target was found; other
     * pieces return false.
     */
    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        if (puzzlePiece.name.startsWith("horseapple")) {
            // was the dropping near to where it is supposed to go?
            val pp = getClosePuzzlePiece(puzzlePiece)
            if (pp != null) {
                // a free target was claimed, so the dropped piece is no longer needed
                puzzlePiece.hide()
            }
            return true
        }
        return false
    }

    /**
     * Scans the dropped view's siblings for tagged pieces with a free target and claims the first
     * within one view-width of the dropped view's top-left. For example, width 100, target at
     * (250,300), dropped at (200,260): length(50,40) is about 64, which is under 100, so that
     * target is marked used and returned.
     */
    private fun getClosePuzzlePiece(droppedPiece: PuzzlePiece): PuzzlePiece? {
        val parent = droppedPiece.imageViewForPuzzlePiece!!.parent as ViewGroup
        val x = droppedPiece.imageViewForPuzzlePiece!!.left
        val y = droppedPiece.imageViewForPuzzlePiece!!.top
        val threshold = droppedPiece.imageViewForPuzzlePiece!!.width.toFloat()

        // Loop over the puzzle pieces
        for (index in 0 until parent.childCount) {
            val child = parent.getChildAt(index)
            val tag = child.tag
            if (tag != null && tag is PuzzlePiece) {
                if (!tag.isTargetUsed) {
                    val distance =
                        PointF.length((tag.to!!.position.x - x).toFloat(), (tag.to!!.position.y - y).toFloat())
                    if (distance < threshold) {
                        tag.isTargetUsed = true
                        return tag
                    }
                }
            }
        }
        return null
    }

    override fun setScratchView(scratchableView: ScratchView) {
        // We don't use scratchables
    }

    override fun getScratchWinPercentage(): Float? {
        // We don't use scratchables
        return null
    }

    override fun onScratchSuccess() {
        // We don't use scratchables
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    /**
     * Throws if no view was registered for the constant; `hide` behaves the same way.
     */
    private fun show(e: T): ImageView {
        val imageView =
            views[e] ?: throw Exception("No imageView for '" + T::class.java.canonicalName + "'/'" + e.name + "'.")
        imageView.visibility = View.VISIBLE
        return imageView
    }

    private fun hide(e: T): ImageView {
        val imageView =
            views[e] ?: throw Exception("No imageView for '" + T::class.java.canonicalName + "'/'" + e.name + "'.")
        // `INVISIBLE` keeps the view's layout space, whereas the `GONE` used elsewhere removes it.
        imageView.visibility = View.INVISIBLE
        return imageView
    }

    private fun tell(storyPage: NarratorBoss.StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    /**
     * The registered runnable removes itself from the map before running, so it fires at most once
     * per page.
     */
    private fun tell(storyPage: NarratorBoss.StoryPage, runnable: Runnable) {
        narratorLauncher.showNarrator(storyPage)
        onStoryPageClosedRunnableMap[storyPage] = Runnable {
            onStoryPageClosedRunnableMap.remove(storyPage)
            runnable.run()
        }
    }

    private fun showState(item: T, stateString: String) {
        // The cast throws unless the registered view is a `StatefulImageView`.
        val iv = views[item] as StatefulImageView
        iv.showImageForState(stateString)
        iv.visibility = View.VISIBLE
    }

    override fun onPuzzleFinished() {
        // Unused
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 3f
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    /**
     * Views whose tag matches a constant start hidden; `prepareViews` and later events reveal
     * them.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for (e in T.values()) {
            if (e.name == image.nameForTagOfImageView) {
                views[e] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Hides all six basket images, then shows the one for the count; for example, count 3 gives
     * index 2, which is `apple_in_basket3`.
     */
    private fun showApple(applesPutInBasket: Int) {
        for (viewId in APPLES_IN_BASKET) {
            hide(viewId)
        }

        // The count is 1-based
        val viewId =
            APPLES_IN_BASKET[applesPutInBasket - 1]
        show(viewId)
    }

    private fun onAllApplesInBasket() {
        hide(T.rosa_right)
        show(T.rosa_right_happy)
        // Waits 3300 ms in the happy pose before reporting the puzzle as finished.
        handler.postDelayed({ switchToHorseScreen() }, 3300)
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    private fun switchToHorseScreen() {
        onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
    }

    /**
     * The first allowed shake drops apples 1, 3 and 4 and sets the second-wave time. Shakes within
     * the next 2000 ms do nothing, and the next shake after that drops 2, 5 and 6. Apples already
     * dropped by touch are skipped by `startFalling`.
     */
    override fun OnShakeDetected() {
        if (!allowShakingToTriggerFallingApples) {
            hideStoryOnFirstShake()
            return
        }
        if (shakeDetector == null) {
            // Both waves have already fallen
            return
        }
        val currentTime = System.currentTimeMillis()
        val firstWaveTime = firstWaveHappenedAlready
        if (firstWaveTime == null) {
            val appleViewIds = arrayOf(
                T.apple1,
                T.apple3,
                T.apple4
            )
            for (appleViewId in appleViewIds) {
                apples[appleViewId]!!.startFalling()
            }
            firstWaveHappenedAlready = currentTime + 2000
        } else if (currentTime > firstWaveTime) {
            val appleViewIds = arrayOf(
                T.apple2,
                T.apple5,
                T.apple6
            )
            for (appleViewId in appleViewIds) {
                apples[appleViewId]!!.startFalling()
            }

            // Only once, please!
            shakeDetector!!.unregisterSensor()
            shakeDetector = null
        }
    }

    private fun hideStoryOnFirstShake() {
        narratorLauncher.hideStoryPage()
    }

    override fun onPause() {
        if (shakeDetector != null) {
            shakeDetector!!.unregisterSensor()
        }
    }

    enum class AppleState {
        HANGING,
        FALLING,
        RESTING
    }

    /**
     * Each instance owns one tree apple view, the puzzle view it reveals on landing, and the drop
     * animation looked up by name.
     */
    inner class Apple(apple: T, applePuzzle: T, animName: String) :
        Runnable, View.OnTouchListener {
        private val appleImageView: ImageView
        private val applePuzzleImageView: ImageView?
        private var unit = 0f
        private val droppedAnim: ViewAndAnimation
        private var startY = 0f
        private var speed = 0f
        var appleState: AppleState
        private var collisionTime: Long = 0
        private var endY = 0f
        /**
         * Serves both as the first step and as the step re-posted every `INTERVAL` ms while the
         * apple is `FALLING`.
         */
        override fun run() {
            update()
            if (appleState == AppleState.FALLING) {
                // And again !
                handler.postDelayed(this, INTERVAL)
            }
        }

        private fun update() {
            // Remember: 0 on top

            // Forces are upside-down
            val t = (System.currentTimeMillis() - collisionTime).toFloat() / 1000.0f
            val gravity = GRAVITY * unit
            speed += gravity * t * 1f

            // Normal movement with speed will be upside-down
            val y0 = (startY + speed * t).toInt()
            var y: Int
            // Y grows downward, so passing `endY` (the top of the puzzle view) snaps the apple
            // there and ends the fall.
            if (y0 > endY) {
                y = endY.toInt()
                stopFalling()
            } else {
                y = y0
            }
            ScreenHelper.setViewPosition(
                appleImageView, appleImageView.left, y
            )
        }

        fun startFalling() {
            // Only hanging apples start, so a touch and a shake cannot restart an apple that is
            // falling or resting.
            if (appleState != AppleState.HANGING) {
                return
            }
            // Twice the view height serves as both the starting speed and the gravity scale, so
            // the fall scales with image size.
            unit = 2f * appleImageView.height

            // start position
            startY = appleImageView.top.toFloat()
            // Requires the puzzle view to be registered; the landing height is its top.
            endY = applePuzzleImageView!!.top.toFloat()
            appleState = AppleState.HANGING
            speed = unit
            appleState = AppleState.FALLING
            collisionTime = System.currentTimeMillis()
            run()
        }

        private fun stopFalling() {
            appleState = AppleState.RESTING

            // We need the imageView to be invisible
            appleImageView.visibility = View.GONE
            rumble.appleDrop()
            // The piece is revealed only 400 ms after the drop animation finishes.
            droppedAnim.playAndRecycle { handler.postDelayed({ onAppleDropped() }, 400) }
        }

        override fun onTouch(view: View, e: MotionEvent): Boolean {
            startFalling()
            // Removes its own listener, so later touches on this apple do nothing; returning true
            // consumes the event.
            view.setOnTouchListener(null)
            return true
        }

        /**
         * Runs at construction: `show` throws if the tree view is missing, and `animations` must
         * contain `animName`.
         */
        init {
            appleImageView = show(apple)
            applePuzzleImageView = views[applePuzzle]
            appleImageView.setOnTouchListener(this)
            droppedAnim = animations!![animName]!!
            droppedAnim.imageView.visibility = View.INVISIBLE
            appleState = AppleState.HANGING
        }

        /**
         * Reveals the draggable piece where the apple landed, then updates the plugin's drop
         * counter.
         */
        protected fun onAppleDropped() {
            droppedAnim.hide()
            applePuzzleImageView!!.visibility = View.VISIBLE
            onAnAppleHasDropped()
        }
    }

    enum class T {
        apple_on_tree1, apple_in_basket1, apple1, apple_on_tree2, apple_in_basket2, apple2, apple_on_tree3, apple_in_basket3, apple3, apple_on_tree4, apple_in_basket4, apple4, apple_on_tree5, apple_in_basket5, apple5, apple_on_tree6, apple_in_basket6, apple6, trip000_appletree_background01, rosa_right_start, rosa_right, rosa_right_happy, rosa_right_basket
    }

    companion object {
        /**
         * Index i holds the basket image for i+1 apples.
         */
        private val APPLES_IN_BASKET = arrayOf(
            T.apple_in_basket1,
            T.apple_in_basket2,
            T.apple_in_basket3,
            T.apple_in_basket4,
            T.apple_in_basket5,
            T.apple_in_basket6
        )
    }
}
