/*
 * Drives a staged puzzle scene in which each placed piece triggers the next step: the drill piece
 * opens the hole, each worm lowers and raises the rod to reveal the matching fish, and each fish
 * dropped into the box fills it and brings out the next worm until the third fish ends the puzzle.
 * Views are captured by matching image file names to the T constants and are only switched between
 * visible and invisible. Timing comes from delayed posts on the shared handler, so each step
 * schedules the next one. Nothing beyond the intro background appears until the narrator's TRIP008
 * page closes.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

import android.graphics.PointF
import android.os.Handler
import android.view.View
import android.widget.ImageView

import java.util.EnumMap

import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.OnPuzzleFinishedCallback
import net.selvalix.elf.puzzleactivity.SoundPlayer
import net.selvalix.elf.puzzleactivity.plugins.MarkerAlphaAnimation
import net.selvalix.elf.puzzleactivity.plugins.MoveAnimation
import net.selvalix.elf.puzzleactivity.plugins.NarratorLauncher
import net.selvalix.elf.puzzleactivity.plugins.PuzzlePlugin
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.farm.R

class Trip008Plugin(private val handler: Handler,
                    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
                    private val narratorLauncher: NarratorLauncher,
                    private val soundPlayer: SoundPlayer)
    : PuzzlePlugin, NarratorBoss.OnStoryPageClosedCallback, View.OnClickListener {
    /**
     * Filled by onImageViewCreated; show and hide dereference entries with !!, so every T constant
     * they touch needs a matching image or they throw.
     */
    var views = EnumMap<T, ImageView>(T::class.java)
    /**
     * Created only when the TRIP008 page closes, which is also when the drill first becomes
     * visible; startDrilling dereferences it with !!.
     */
    private var highlightAnimation: MarkerAlphaAnimation? = null
    private var drillAnim: ViewAndAnimation? = null
    /**
     * Only a closed story page equal to this value can change the scene; it moves from TRIP008 to
     * TRIP008_B once the intro closes.
     */
    private var expectedStory: NarratorBoss.StoryPage? = null
    /**
     * Looked up by the keys "drill", "fishing_in" and "fishing_out"; setAnimations must run before
     * the intro page closes.
     */
    private var animations: Map<String, ViewAndAnimation>? = null

    /**
     * A constant's view is captured only if its name equals an image file name without extension.
     */
    enum class T {
        drill,
        fishing_idle,
        trip008_background,
        trip008_background_before,
        worm1,
        worm2,
        worm3,
        anim_drill,
        anim_fishing_in,
        anim_fishing_out,
        fish1,
        fish2,
        fish3,
        box_empty,
        box_1fish,
        box_2fish,
        box_3fish,
        highlight,
        olfred_start,
        olfred_fish,
        olfred_worm,
        ulfred_start,
        ulfred_fishing,
        ulfred_end,
        just_hole,
        hole_and_cover
    }

    private enum class Worm {
        worm1, worm2, worm3
    }

    /**
     * Each matching view starts invisible; a second image with the same name replaces the first in
     * the map, and images with no matching name are left as they are.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for (viewId in T.values()) {
            if (viewId.name == image.filenameWithoutExtension) {
                views[viewId] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun onClick(v: View) {}

    override fun prepareViews() {

        show(T.trip008_background_before)
        expectedStory = NarratorBoss.StoryPage.TRIP008

        soundPlayer.playSound(R.raw.trip008_outsidewind)
    }

    /**
     * Piece names outside these seven are ignored. A worm picks the fish with the same number, so
     * placing worm2 later yields fish2.
     */
    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        when (puzzlePiece.name) {
            "drill" -> startDrilling()
            "fish1" -> onFishMovedIntoBasket(Fish.fish1)
            "fish2" -> onFishMovedIntoBasket(Fish.fish2)
            "fish3" -> onFishMovedIntoBasket(Fish.fish3)
            "worm1" -> onWormPutOnRod(Worm.worm1)
            "worm2" -> onWormPutOnRod(Worm.worm2)
            "worm3" -> onWormPutOnRod(Worm.worm3)
        }
    }

    private fun onWormPutOnRod(worm: Worm) {
        soundPlayer.playSound(R.raw.trip008_fish_reel)

        // From worm placement to the fish appearing takes 700 + 4000 + 600 = 5300 ms across this
        // method, lowerTheRod and pullOutFish.
        handler.postDelayed({
            when (worm) {
                Trip008Plugin.Worm.worm1 -> {
                    hide(T.worm1)
                    lowerTheRod(Fish.fish1)
                }
                Trip008Plugin.Worm.worm2 -> {
                    hide(T.worm2)
                    lowerTheRod(Fish.fish2)
                }
                Trip008Plugin.Worm.worm3 -> {
                    hide(T.worm3)
                    lowerTheRod(Fish.fish3)
                }
            }
        }, 700)
    }

    private fun lowerTheRod(fish: Fish) {
        hide(T.fishing_idle)

        // Throws if the map was never set or has no "fishing_in" entry.
        animations!!["fishing_in"]!!.play()

        hide(T.olfred_worm)
        show(T.olfred_start)

        handler.postDelayed({
            pullOutFish(fish)
        }, 4000)
    }

    private fun pullOutFish(fish: Fish) {
        hide(T.anim_fishing_in)
        animations!!["fishing_out"]!!.play()

        handler.postDelayed({
            onPulledOutFish(fish)
        }, 600)
    }

    /**
     * The revealed fish stays visible so it can be dragged into the box, which leads to
     * onFishMovedIntoBasket.
     */
    private fun onPulledOutFish(fish: Fish) {
        hide(T.anim_fishing_out)
        show(T.fishing_idle)
        when (fish) {
            Trip008Plugin.Fish.fish1 -> show(T.fish1)
            Trip008Plugin.Fish.fish2 -> show(T.fish2)
            Trip008Plugin.Fish.fish3 -> show(T.fish3)
        }

        hide(T.olfred_start)
        show(T.olfred_fish)

        hide(T.anim_fishing_out)
        show(T.fishing_idle)
    }

    /**
     * fish1 and fish2 each reveal the next worm, so the cycle repeats. fish3 finishes instead. The
     * box image shown depends only on which fish arrived, not on how many came before.
     */
    private fun onFishMovedIntoBasket(fish: Fish) {
        hide(T.olfred_fish) // in any case - fish went into basket, now

        soundPlayer.playSound(R.raw.trip008_fish_in_basket)

        when (fish) {
            Fish.fish1 -> {
                hide(T.fish1)
                show(T.box_1fish)
                show(T.worm2)
                show(T.olfred_worm)
            }
            Fish.fish2 -> {
                hide(T.fish2)
                show(T.box_2fish)
                show(T.worm3)
                show(T.olfred_worm)
            }
            Fish.fish3 -> {
                hide(T.fish3)
                show(T.box_3fish)
                show(T.olfred_start)
                onAllFishInBasket()
            }
        }
    }

    private fun startDrilling() {
        hide(T.drill)

        soundPlayer.playSound(R.raw.trip008_drill)

        // Stops the marker animation that has been running on the highlight view since the intro
        // closed.
        highlightAnimation!!.stopAndHide()
        val cover = views[T.anim_drill]
        MoveAnimation(cover!!, PointF(0f, 0.3f), 4000).start()

        show(T.hole_and_cover)

        drillAnim!!.playInLoop(40)

        // From drill placement, worm1 appears after 4000 + 1700 + 2200 = 7900 ms, through
        // onDrillingCompleted and showUlfredInFishingPoseAndTheHole.
        handler.postDelayed({
            onDrillingCompleted()
        }, 4000)

    }

    /**
     * Because controlsFinishing returns true, this delayed call is what reports the end of the
     * puzzle.
     */
    protected fun onAllFishInBasket() {
        hide(T.ulfred_fishing)
        show(T.ulfred_end)
        hide(T.fishing_idle)
        show(T.just_hole)

        handler.postDelayed({
            onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
        }, 400)
    }

    protected fun onDrillingCompleted() {
        // The drill animation's view is hidden through drillAnim, not through the views map.
        drillAnim!!.imageView.visibility = View.INVISIBLE
        hide(T.hole_and_cover)
        show(T.just_hole)

        handler.postDelayed({
            showUlfredInFishingPoseAndTheHole()
        }, 1700)
    }

    protected fun showUlfredInFishingPoseAndTheHole() {
        hide(T.just_hole)
        show(T.fishing_idle)

        hide(T.ulfred_start)
        show(T.ulfred_fishing)

        // expectedStory is already TRIP008_B, but closing that page leads to no scene change in
        // onStoryPageClosed.
        narratorLauncher.showNarrator(NarratorBoss.StoryPage.TRIP008_B)

        handler.postDelayed({
            showOlfedWithWorm()
        }, 2200)

    }

    protected fun showOlfedWithWorm() {
        show(T.worm1)
        hide(T.olfred_start)
        show(T.olfred_worm)
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    override fun onPuzzleFinished() {}

    override fun getPuzzleThresholdFactor(): Float {
        return 1.5f
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback? {
        return this
    }

    override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
        // Pages other than expectedStory are ignored. TRIP008_B matches after the intro but falls
        // into the empty else branch.
        if (storyPage == expectedStory) {
            when (storyPage) {
                NarratorBoss.StoryPage.TRIP008 -> hideIntroBackgroundAndShowElvesAndStuff()
                else -> {}
            }
        }
    }

    /**
     * Also sets up the drill step by storing the "drill" animation and starting the highlight
     * marker, both needed by startDrilling.
     */
    fun hideIntroBackgroundAndShowElvesAndStuff() {
        show(T.drill)

        expectedStory = NarratorBoss.StoryPage.TRIP008_B

        hide(T.trip008_background_before)
        show(T.trip008_background)

        val highlight = views[T.highlight]
        show(T.box_empty)
        show(T.olfred_start)
        show(T.ulfred_start)

        highlightAnimation = MarkerAlphaAnimation(highlight!!, handler)
        highlightAnimation!!.start()

        drillAnim = animations!!["drill"]
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return true
    }

    override fun onPause() {}

    override fun setScratchView(scratchableView: ScratchView) {}

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun onScratchSuccess() {

    }

    /**
     * Throws a NullPointerException if no image matched this constant.
     */
    private fun show(e: T) {
        views[e]!!.visibility = View.VISIBLE
    }

    private fun hide(e: T) {
        views[e]!!.visibility = View.INVISIBLE
    }

    private enum class Fish {
        fish1, fish2, fish3
    }
}
