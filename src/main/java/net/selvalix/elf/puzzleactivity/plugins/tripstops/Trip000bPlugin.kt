/*
 * Runs a horse-feeding puzzle scene in which apples are dragged onto three horses. Image views
 * whose tag names match a constant of T are collected and hidden as they are created, and
 * setAnimations supplies the looping horse animations. Both must happen before prepareViews,
 * because show, hide and the animation lookups fail on missing entries. prepareViews resets the
 * feeding state and builds the scene with a narrator page. Each apple drop that lands near a free
 * target swaps a static horse for its animation and counts it. The third feeding shows the end
 * image and posts the finish callback.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

import android.graphics.PointF
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import java.util.EnumMap

import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.narrator.NarratorBoss.StoryPage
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

class Trip000bPlugin(private val handler: Handler,
                     private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
                     private val narratorLauncher: NarratorLauncher,
                     private val soundPlayer: SoundPlayer) : PuzzlePlugin, View.OnClickListener {

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? = null

    override fun onScratchSuccess() {}

    override fun onClick(v: View) {}

    /**
     * Reset in prepareViews and raised once for each drop matched to a horseapple target. Reaching
     * 3 ends the scene.
     */
    private var horsesFedCount = 0

    /**
     * Constants are matched by their exact name against each image's tag name in
     * onImageViewCreated, so renaming one breaks its lookup.
     */
    enum class T {

        trip000_appletree_horse,
        rosa_with_apples,
        rosa_with_apples_end,
        rosa_with_apples_basket,

        horseapple1,
        horseapple2,
        horseapple3,

        horse_baby_static,
        horse_dad_static,
        horse_mom_static,

        horse_baby,
        horse_dad,
        horse_mom
    }

    override fun controlsFinishing() = true

    override fun allowsPuzzlePiecesToBeDragged() = true
    override fun getScratchWinPercentage(): Float? = null

    override fun shouldFinallyHideImagesShownOnPlacement() = false

    /**
     * Filled by onImageViewCreated. show and hide throw if a constant never received a view.
     */
    var views = EnumMap<T, ImageView>(T::class.java)
    private var animations: Map<String, ViewAndAnimation> = emptyMap()
    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    private var shakeDetector: ShakeDetector? = null
    private var onStoryPageClosedRunnableMap = mutableMapOf<StoryPage, Runnable>()

    /**
     * Keyed by the three animated constants and filled from the animations map in prepareViews, so
     * it is empty before that call.
     */
    private val animatedHorses = mutableMapOf<T, ViewAndAnimation>()

    override fun getPuzzleThresholdFactor() = 5f

    override fun prepareViews() {

        soundPlayer.playSound(R.raw.farm003_birds)

        // Clearing and resetting here lets a repeated prepareViews start a fresh round.
        animatedHorses.clear()
        horsesFedCount = 0

        // A missing animation name throws IllegalStateException through error, which stops setup.
        animatedHorses[T.horse_baby] = animations["horse_baby"] ?: error("horse_baby not found")
        animatedHorses[T.horse_dad] = animations["horse_dad"] ?: error("horse_dad not found")
        animatedHorses[T.horse_mom] = animations["horse_mom"] ?: error("horse_mom not found")

        // hide the animated horses until they are fed
        for (vanim in animatedHorses.values) {
            vanim.hide()
        }
        switchToHorseScreen()
    }

    private fun switchToHorseScreen() {
        soundPlayer.playSound(R.raw.trip010_horse)
        show(T.trip000_appletree_horse)
        show(T.rosa_with_apples)
        show(T.horseapple1)
        show(T.horseapple2)
        show(T.horseapple3)
        show(T.horse_dad_static)
        // Each bringToFront lifts a view above all its siblings, so the final order from bottom to
        // top is: dad static, dad animation, mom static, mom animation, baby static, baby
        // animation, basket.
        animatedHorses[T.horse_dad]!!.bringToFront()
        show(T.horse_mom_static).bringToFront()
        animatedHorses[T.horse_mom]!!.bringToFront()
        show(T.horse_baby_static).bringToFront()
        animatedHorses[T.horse_baby]!!.bringToFront()
        show(T.rosa_with_apples_basket).bringToFront()
        tell(StoryPage.TRIP000_C_FEED_APPLES_TO_HORSE)
    }


    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        return object : NarratorBoss.OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: StoryPage) {
                onStoryPageClosedRunnableMap[storyPage]?.run()
            }
        }
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        // Only apple pieces are handled. Returning true marks the drop as handled even when no
        // target is near, and other pieces return false.
        if (puzzlePiece.name.startsWith("horseapple")) {
            // The horse fed is chosen by the name of the nearby target found, not by which apple
            // was dragged. Dropping horseapple1 beside horseapple3's target feeds the mom.
            getClosePuzzlePiece(puzzlePiece)?.also { to ->
                when (to.name) {
                    "horseapple1" -> {
                        hide(T.horse_baby_static)
                        animatedHorses[T.horse_baby]!!.playInLoop(15)
                        soundPlayer.playSound(R.raw.farm008_chew1)
                        horsesFedCount++
                    }
                    "horseapple2" -> {
                        animatedHorses[T.horse_dad]!!.playInLoop(15)
                        hide(T.horse_dad_static)
                        soundPlayer.playSound(R.raw.farm008_chew2)
                        horsesFedCount++
                    }
                    "horseapple3" -> {
                        hide(T.horse_mom_static)
                        animatedHorses[T.horse_mom]!!.playInLoop(15)
                        soundPlayer.playSound(R.raw.farm008_chew2)
                        horsesFedCount++
                    }
                    else -> {
                        // ignore
                    }
                }
                // Each target is marked used when matched, so the count reaches 3 only after three
                // distinct targets are hit.
                if (horsesFedCount == 3) {
                    onAllThreeHorsesFed()
                }
                // hide the dropped apple
                puzzlePiece.hide()
            }
            return true
        }
        return false
    }

    private fun onAllThreeHorsesFed() {
        hide(T.rosa_with_apples_basket)
        hide(T.rosa_with_apples)
        soundPlayer.playSound(R.raw.trip010_horse)
        show(T.rosa_with_apples_end)
        // The 3000 ms delay lets the end image and horse sound play before the puzzle reports
        // completion.
        handler.postDelayed(object : Runnable {
            override fun run() {
                onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
            }
        }, 3000)
    }

    /**
     * Scans the dropped view's siblings for PuzzlePiece tags whose target is still free. It
     * measures from each target position to the dropped view's left/top corner and returns the
     * first match in child order, marking it used. Example: width 100, view at (200,300), target
     * at (260,340) gives dx=60, dy=40, length about 72.1, which is below 100, so it matches.
     */
    private fun getClosePuzzlePiece(droppedPiece: PuzzlePiece): PuzzlePiece? {
        val parentViewGroup = droppedPiece.imageViewForPuzzlePiece!!.parent as ViewGroup
        val puzzleImageView: ImageView = droppedPiece.imageViewForPuzzlePiece
                ?: throw Exception("no imageView found for droppedPiece")
        val puzzleX = puzzleImageView.left
        val puzzleY = puzzleImageView.top
        // The match radius in pixels is the dropped view's own width.
        val threshold = puzzleImageView.width.toFloat()
        val childCount = parentViewGroup.childCount
        for (i in 0 until childCount) {
            val childAt = parentViewGroup.getChildAt(i)
            val tag = childAt.tag
            if (tag != null && tag is PuzzlePiece) {
                val puzzlePiece = tag
                if (puzzlePiece.isTargetUsed)
                    continue
                val dx = puzzlePiece.to!!.position.x.toFloat() - puzzleX
                val dy = puzzlePiece.to!!.position.y.toFloat() - puzzleY
                val distance = PointF.length(dx, dy)
                if (distance < threshold) {
                    (puzzlePiece).isTargetUsed = true
                    return puzzlePiece
                }
            }
        }
        return null
    }

    /**
     * Returns the view so callers can chain bringToFront. INVISIBLE keeps the view's layout space,
     * unlike GONE.
     */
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

    /**
     * Every view that matches a constant starts hidden. If two images share a tag name, the later
     * view replaces the earlier one in views.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {

        for (t in T.values()) {
            val tag = image.nameForTagOfImageView
            if (t.name == tag) {
                views[t] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun setScratchView(scratchableView: ScratchView) {

    }

    override fun onPause() {
        shakeDetector?.unregisterSensor()
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {

    }

    override fun onPuzzleFinished() {
    }
}
