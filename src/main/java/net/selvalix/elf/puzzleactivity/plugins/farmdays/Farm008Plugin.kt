/*
 * Runs a cow-feeding puzzle stage. onImageViewCreated captures and hides an image for each enum
 * value whose name matches an image tag, and prepareViews shows the start images and builds one
 * Cow per cow image with its grass target, animation and sounds. When a piece is dropped, the
 * first unfed cow whose target lies within reach is fed and the piece is hidden. Once every cow is
 * fed, end images replace the start ones, and after 2000 ms a narrator page opens whose closing
 * reports the puzzle finished. onImageViewCreated and setAnimations must both run before
 * prepareViews, which dereferences both.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.graphics.PointF
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import java.util.EnumMap
import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.main.StatefulImageView
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.narrator.NarratorBoss.StoryPage
import net.selvalix.elf.narrator.NarratorBoss.StoryPage.FARM008_B_CLICK_TO_MOO
import net.selvalix.elf.puzzleactivity.OnPuzzleFinishedCallback
import net.selvalix.elf.puzzleactivity.SoundPlayer
import net.selvalix.elf.puzzleactivity.plugins.NarratorLauncher
import net.selvalix.elf.puzzleactivity.plugins.PuzzlePlugin
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.farm.R

class Farm008Plugin(private val handler: Handler, private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback, private val narratorLauncher: NarratorLauncher, private val soundPlayer: SoundPlayer) : PuzzlePlugin, View.OnClickListener {
    private var expectedStory: StoryPage? = null
    /**
     * Filled by onImageViewCreated; show and hide use !!, so every enum value they are given must
     * already have a captured view.
     */
    var views = EnumMap<T, ImageView>(T::class.java)

    private var animations: Map<String, ViewAndAnimation>? = null

    /**
     * Runnables keyed by story page, run when that page closes; entries are added only through
     * tell(storyPage, runnable).
     */
    protected var onStoryPageClosedRunnableMap = EnumMap<StoryPage, Runnable>(StoryPage::class.java)

    /**
     * List order decides which cow is fed when a dropped piece is within reach of more than one
     * target.
     */
    private val cows = ArrayList<Cow>()

    override fun prepareViews() {
        // Without clearing, a second prepareViews would append four more cows and areAllCowsFed
        // would also check the earlier Cow objects.
        cows.clear()
        show(T.elfina_start)
        show(T.rosa_start)
        show(T.cow01_start)
        show(T.cow02_start)
        show(T.cow03_start)
        show(T.cow04_start)
        show(T.gras01)
        show(T.gras02)
        show(T.gras03)
        show(T.gras04)

        // animations!! throws if setAnimations was not called, while a missing key only yields a
        // null animation, so that cow keeps its static image when fed.
        cows.add(Cow(T.cow01_start, T.target01, animations!!["cow01"], R.raw.farm008_moo1, R.raw.farm008_chew1))
        cows.add(Cow(T.cow02_start, T.target02, animations!!["cow02"], R.raw.farm008_moo2, R.raw.farm008_chew2))
        cows.add(Cow(T.cow03_start, T.target03, animations!!["cow03"], R.raw.farm008_moo3, R.raw.farm008_chew3))
        cows.add(Cow(T.cow04_start, T.target04, animations!!["cow04"], R.raw.farm008_moo4, R.raw.farm008_chew4))

        show(T.haycart_back)
        show(T.haycart_front).bringToFront()

    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        show(T.elfina_start).bringToFront()
        show(T.rosa_start).bringToFront()
    }

    override fun onPause() {
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        // Pages with no registered runnable close without any effect here.
        return NarratorBoss.OnStoryPageClosedCallback { storyPage ->
            val runnable = onStoryPageClosedRunnableMap[storyPage]
            runnable?.run()
        }
    }

    /**
     * Each cow moos on touch and can be fed once; the isFoodPlaced flag is what areAllCowsFed
     * reads.
     */
    inner class Cow(theCow: T, grassTarget: T?, private val animatedCow: ViewAndAnimation?, private val mooSoundResourceId: Int, private val chewSoundResource: Int) : View.OnTouchListener {
        private val cowImage: ImageView = show(theCow)
        private val grassTarget: ImageView? = views[grassTarget]
        var isFoodPlaced = false
        private var nextClickTime: Long = 0

        init {
            cowImage.setOnTouchListener(this)
            if (animatedCow != null) {
                animatedCow.stop(true)
                // Both the static image and the animated image listen, so touching moos whichever
                // of the two is visible.
                animatedCow.imageView.setOnTouchListener(this)
            }
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Only ACTION_DOWN is consumed; every other action returns false.
            if (event.action == MotionEvent.ACTION_DOWN) {
                val timeNow = System.currentTimeMillis()
                // at most one moo every 700 ms
                if (timeNow > nextClickTime) {
                    // Example: a tap at 1000 ms sets the next allowed time to 1700; taps at 1500
                    // and 1700 stay silent because the check is strict, and a tap at 1701 moos.
                    nextClickTime = timeNow + 700
                    soundPlayer.playSound(mooSoundResourceId)
                }
                return true
            }
            return false
        }

        fun isCloseEnoughTo(v: View): Boolean {
            if (!isFoodPlaced) {
                // Compares the top-left margins of the piece and the target, so corners are
                // measured, not centres. Example: target width 100 gives a radius of 60; offsets
                // of (30, 40) give a distance of 50, which is within reach.
                val radius = grassTarget!!.width * 0.6f

                // Both casts need the views to sit in a FrameLayout, otherwise a
                // ClassCastException is thrown.
                val layoutParams = v.layoutParams as FrameLayout.LayoutParams
                val x = layoutParams.leftMargin
                val y = layoutParams.topMargin

                val targetLayoutParams = grassTarget!!.layoutParams as FrameLayout.LayoutParams
                val targetX = targetLayoutParams.leftMargin
                val targetY = targetLayoutParams.topMargin

                val distance = PointF.length(x.toFloat() - targetX, y.toFloat() - targetY)
                return distance < radius
            }

            return false
        }

        fun feedCow() {
            if (animatedCow != null) {
                // The static image is hidden and the animation loops in its place; 18 is passed on
                // as is.
                cowImage.visibility = View.GONE
                animatedCow.playInLoop(18)
            }
            grassTarget!!.visibility = View.VISIBLE
            // From now on isCloseEnoughTo returns false for this cow, so later drops go to other
            // cows.
            isFoodPlaced = true

            soundPlayer.playSound(R.raw.farm003_slide)
            soundPlayer.playSound(chewSoundResource)
        }
    }

    override fun onPuzzleFinished() {
    }

    override fun onScratchSuccess() {
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun onClick(v: View) {
    }

    private fun show(e: T): ImageView {
        val view = views[e]
        view!!.visibility = View.VISIBLE
        return view
    }

    private fun hide(e: T): ImageView {
        val view = views[e]
        view!!.visibility = View.INVISIBLE
        return view
    }

    /**
     * Always returns true, whether or not a cow was fed.
     */
    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        val closestCowTargetIfInThreshold = getClosestCowTargetIfInThreshold(v)
        if (closestCowTargetIfInThreshold != null) {
            closestCowTargetIfInThreshold.feedCow()
            v.visibility = View.GONE

            show(T.elfina_start).bringToFront()
            show(T.rosa_start).bringToFront()
        }

        // Runs after every drop, including drops that fed no cow.
        if (areAllCowsFed()) {
            hide(T.elfina_start)
            hide(T.rosa_start)

            show(T.elfina_end).bringToFront()
            show(T.rosa_end).bringToFront()

            // The 2000 ms delay passes before the narrator page opens.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    tell(FARM008_B_CLICK_TO_MOO, object : Runnable {
                        override fun run() {
                            onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
                        }
                    })
                }
            }, 2000)
        }

        return true
    }

    /**
     * Returns true for an empty list, for example before prepareViews has built the cows.
     */
    private fun areAllCowsFed(): Boolean {
        for (cow in cows) {
            if (!cow.isFoodPlaced) {
                return false
            }
        }
        return true
    }

    private fun getClosestCowTargetIfInThreshold(v: View): Cow? {
        for (cow in cows) {
            if (cow.isCloseEnoughTo(v)) {
                return cow
            }
        }
        return null
    }

    private fun tell(storyPage: StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    protected fun tell(storyPage: StoryPage, runnable: Runnable) {
        narratorLauncher.showNarrator(storyPage)
        // The wrapper removes its own entry before running, so it fires only once; calling tell
        // again with the same page replaces the earlier runnable.
        onStoryPageClosedRunnableMap[storyPage] = Runnable {
            onStoryPageClosedRunnableMap.remove(storyPage)
            runnable.run()
        }
    }

    private fun showState(item: T, stateString: String) {
        // The cast requires the view for this item to be a StatefulImageView.
        val statefulImageView = views[item] as StatefulImageView?
        statefulImageView!!.showImageForState(stateString)
        statefulImageView.visibility = View.VISIBLE
    }

    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        // Only views whose tag exactly matches an enum name are stored and hidden; other images
        // are left untouched.
        for (t in T.values()) {
            if (t.name == image.nameForTagOfImageView) {
                views[t] = imageView

                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 3f
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    /**
     * Finishing is left to this plugin, which reports it through onPuzzleFinishedByPlugin once the
     * closing narrator page is dismissed.
     */
    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    /**
     * Constant names must equal the image tags character for character, because onImageViewCreated
     * matches them by name.
     */
    enum class T {
        haycart_back,
        haycart_front,
        gras01,
        gras02,
        gras03,
        gras04,
        target01,
        target02,
        target03,
        target04,
        elfina_start,
        elfina_end,
        rosa_start,
        rosa_end,
        cow01_start,
        cow02_start,
        cow03_start,
        cow04_start
    }
}
