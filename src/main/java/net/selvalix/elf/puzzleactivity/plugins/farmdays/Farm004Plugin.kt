/*
 * Runs a farm puzzle stage in three steps. Placing the pillow piece reveals the characters, the
 * basket with its breads, four loose plates and the butter. Dropping all four plates onto the
 * table targets swaps the static basket breads for draggable ones, and dropping all four breads
 * then ends the puzzle through the callback. Views are collected by tag during onImageViewCreated
 * and must all exist before prepareViews, because each Plate reads its view when it is
 * constructed. Each Plate records whether it already holds a plate and a bread, and the plugin
 * counts successful drops to start each next step.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.os.Handler
import android.view.View
import android.widget.FrameLayout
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

/**
 * The finish is signalled from onAllBreadsPlaced, and controlsFinishing returns true; the scratch,
 * pause and click hooks are empty, and the back-button hook returns null.
 */
class Farm004Plugin(private val handler: Handler, private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback, private val narratorLauncher: NarratorLauncher, private val soundPlayer: SoundPlayer) : PuzzlePlugin, View.OnClickListener {
    private var animations: Map<String, ViewAndAnimation>? = null
    private var expectedStory: NarratorBoss.StoryPage? = null

    /**
     * Tells isCloseEnoughTo which of a target's two flags to check, so a target rejects a second
     * plate or a second bread.
     */
    enum class ItemThatWereTryingToPlace {
        PLATE, BREAD
    }

    // Constant names must match the image tags, they are looked up by name.
    enum class T {
        basket_back,
        butter,
        pillow,
        bread,
        plate,

        bread01,
        bread02,
        bread04,
        bread03,
        pillow_bg,
        static_bread01,
        static_bread02,
        static_bread04,
        static_bread03,

        /**
         * These are the character views; Guy derives each one's end state name by swapping _start
         * for _end.
         */
        rosa_start,
        elfina_start,
        olfred_start,
        ulfred_start,

        /**
         * These are the drop targets on the table, each bound to one character in prepareViews.
         */
        plate_rosa_empty,
        plate_elfina_empty,
        plate_olfred_empty,
        plate_ulfred_empty,

        rosa_standing,
        plate01,
        plate02,
        plate03,
        plate04,
        basket_front,
    }

    /**
     * Filled by onImageViewCreated; show, hide and showState throw if no view was stored for the
     * requested tag.
     */
    var views: EnumMap<T, ImageView> = EnumMap(T::class.java)
    /**
     * Keyed by each character's _start constant and iterated in onPillowPlaced to reveal all four.
     */
    var guys: EnumMap<T, Guy> = EnumMap(T::class.java)
    /**
     * EnumMap iterates in declaration order, so drop targets are tried in the order rosa, elfina,
     * olfred, ulfred.
     */
    var plates: EnumMap<T, Plate> = EnumMap(T::class.java)

    /**
     * Each count reaches 4 only after four successful drops, because a target accepts one plate
     * and one bread. The fourth plate unlocks the breads, and the fourth bread ends the puzzle.
     */
    private var countOfPlacedPlates: Int = 0
    private var countOfPlacedBreads: Int = 0


    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        // Compares the image's tag with every constant name. A match stores and hides the view, a
        // later image with the same tag replaces it, and unmatched images are left as they are.
        for (t in T.values()) {
            val nameForTagOfImageView = image.nameForTagOfImageView
            if (t.name == nameForTagOfImageView) {
                views[t] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 3.0f
    }

    /**
     * Plate reads its view in its constructor, so a view not yet created here stays null and makes
     * that Plate fail later in isCloseEnoughTo.
     */
    override fun prepareViews() {
        show(T.rosa_standing)
        show(T.pillow)

        soundPlayer.playSound(R.raw.farm001_morningbirds)

        val rosa = Guy(T.rosa_start)
        val elfina = Guy(T.elfina_start)
        val olfred = Guy(T.olfred_start)
        val ulfred = Guy(T.ulfred_start)

        guys[T.rosa_start] = rosa
        guys[T.elfina_start] = elfina
        guys[T.olfred_start] = olfred
        guys[T.ulfred_start] = ulfred

        plates[T.plate_rosa_empty] = Plate(T.plate_rosa_empty, rosa)
        plates[T.plate_elfina_empty] = Plate(T.plate_elfina_empty, elfina)
        plates[T.plate_olfred_empty] = Plate(T.plate_olfred_empty, olfred)
        plates[T.plate_ulfred_empty] = Plate(T.plate_ulfred_empty, ulfred)

        countOfPlacedPlates = 0
    }


    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        // Only the pillow triggers anything on placement; plate and bread pieces are handled on
        // drop instead.
        if (puzzlePiece.name == T.pillow.name) {
            puzzlePiece.hide()
            onPillowPlaced()
        }
    }

    /**
     * Each bringToFront puts its view above the ones before it, so basket_front covers the static
     * breads, which cover basket_back, and the plates and butter sit above the basket.
     */
    private fun onPillowPlaced() {
        for (guy in guys.values) {
            guy.show()
        }
        soundPlayer.playSound(R.raw.farm003_slide)
        show(T.pillow_bg)
        tell(NarratorBoss.StoryPage.FARM004_B_PUT_PLATES_AND_BREAD)

        hide(T.rosa_standing)
        show(T.basket_back).bringToFront()
        show(T.static_bread01).bringToFront()
        show(T.static_bread02).bringToFront()
        show(T.static_bread03).bringToFront()
        show(T.static_bread04).bringToFront()
        show(T.basket_front).bringToFront()
        show(T.plate01).bringToFront()
        show(T.plate02).bringToFront()
        show(T.plate03).bringToFront()
        show(T.plate04).bringToFront()
        show(T.butter).bringToFront()

    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback? {
        return object : NarratorBoss.OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
                if (storyPage == expectedStory) {
                    val page = NarratorBoss.StoryPage.FARM001_A_ALL_STILL_SILENT
                }
            }
        }
    }

    /**
     * Returns true for any piece whose name starts with plate or bread, even when it missed every
     * target; a missed drop leaves the piece visible and changes no count. Any other piece returns
     * false.
     */
    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        if (puzzlePiece.name.startsWith("plate")) {
            val plate = getClosestPlateTargetIfInThreshold(v, ItemThatWereTryingToPlace.PLATE)
            if (plate != null) {
                // The dragged piece is removed, and the target's own view takes its place.
                v.visibility = View.GONE
                plate.showThePlateOnTheTable()

                soundPlayer.playSound(R.raw.farm004_plate)

                countOfPlacedPlates++
                if (countOfPlacedPlates == 4) {
                    onAllPlatesPlaced()
                }
            }
            return true
        }

        if (puzzlePiece.name.startsWith("bread")) {
            // Bread targets do not check for a placed plate; breads only become visible after all
            // four plates are down.
            val plate = getClosestPlateTargetIfInThreshold(v, ItemThatWereTryingToPlace.BREAD)
            if (plate != null) {
                v.visibility = View.GONE
                plate.showTheBreadOnTheTable()
                countOfPlacedBreads++
                soundPlayer.playSound(R.raw.farm003_slide)
                if (countOfPlacedBreads == 4) {
                    onAllBreadsPlaced()
                }
            }
            return true
        }

        return false
    }

    private fun onAllBreadsPlaced() {
        onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
    }

    /**
     * Swaps the four static basket breads for the draggable ones; bread01 is brought to front
     * last, so it ends on top.
     */
    private fun onAllPlatesPlaced() {
        hide(T.static_bread01)
        hide(T.static_bread02)
        hide(T.static_bread03)
        hide(T.static_bread04)
        show(T.bread04).bringToFront()
        show(T.bread03).bringToFront()
        show(T.bread02).bringToFront()
        show(T.bread01).bringToFront()
    }

    /**
     * Returns the first accepting target in plates order, not the nearest, so when two targets are
     * in range the earlier one wins. Returns null if no target accepts.
     */
    private fun getClosestPlateTargetIfInThreshold(v: View, itemThatWereTryingToPlace: ItemThatWereTryingToPlace): Plate? {
        for (plate in plates.values) {
            if (plate.isCloseEnoughTo(v,itemThatWereTryingToPlace)) {
                return plate
            }
        }

        return null
    }


    override fun onPuzzleFinished() {

    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun onScratchSuccess() {
        // do nothing
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun setScratchView(scratchableView: ScratchView) {

    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun onPause() {


    }

    override fun onClick(v: View) {

    }


    /**
     * Returns the view so that callers can chain bringToFront.
     */
    protected fun show(e: T): ImageView {
        val view = views[e]!!
        view.visibility = View.VISIBLE
        return view
    }

    protected fun hide(e: T): ImageView {
        val view = views[e]!!
        view.visibility = View.INVISIBLE
        return view
    }


    private fun tell(storyPage: NarratorBoss.StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    /**
     * Casts to StatefulImageView, so it throws for a plain ImageView or a tag with no stored view.
     */
    private fun showState(item: T, stateString: String) {
        val view = views[item] as StatefulImageView
        view.showImageForState(stateString)
        view.visibility = View.VISIBLE
    }


    /**
     * Wraps one character view, whose end state name is derived from the enum name.
     */
    inner class Guy(val character: T) {


        fun switchToFinalState() {
            val switchToState = character.name.replace("_start", "_end")
            showState(character,switchToState)
        }

        fun show() {
            this@Farm004Plugin.show(character)
        }
    }

    /**
     * Represents one table target bound to the character who reacts when bread lands on it. The
     * view is looked up once here, so it must already be in views.
     */
    inner class Plate(val plate: T, private val guy: Guy) {
        private val imageView: StatefulImageView? = this@Farm004Plugin.views[plate] as StatefulImageView?
        private var isPlatePlaced: Boolean = false
        private var isBreadPlaced: Boolean = false

        fun isCloseEnoughTo(v: View, itemThatWereTryingToPlace: ItemThatWereTryingToPlace): Boolean {
            // A target already holding the dropped item refuses it, which lets the search loop
            // move on to the next target.
            if ((itemThatWereTryingToPlace == ItemThatWereTryingToPlace.PLATE && isPlatePlaced)
                    || (itemThatWereTryingToPlace == ItemThatWereTryingToPlace.BREAD && isBreadPlaced)) {
                return false
            }
            // The accepted radius is half the target's width; the height plays no part in it.
            val placingItemInnerPosition = 0.5f
            val placingItemInnerTargetSize = imageView!!.width
            val innerThreshold = placingItemInnerPosition * placingItemInnerTargetSize

            // Both centres come from left and top margins, so the piece and the target need
            // FrameLayout.LayoutParams; any other type throws ClassCastException.
            val vLayoutParams = v.layoutParams as FrameLayout.LayoutParams
            val viewCenterX = vLayoutParams.leftMargin + v.width / 2
            val viewCenterY = vLayoutParams.topMargin + v.height / 2


            val imageViewLayoutParams = imageView.layoutParams as FrameLayout.LayoutParams
            // Each centre adds its own view's half size: with a plate 200 px wide, a drop whose
            // centre is within 100 px of the plate's centre in straight-line distance is accepted.
            val innerCenterX = imageViewLayoutParams.leftMargin + imageView.width / 2
            val innerCenterY = imageViewLayoutParams.topMargin + imageView.height / 2

            // Float and Double operands widen the sum to Double for sqrt, and the result is
            // narrowed back to Float.
            val xd = (viewCenterX - innerCenterX).toFloat()
            val yd = (viewCenterY - innerCenterY).toFloat().toDouble()
            val distance = Math.sqrt(xd * xd + yd * yd).toFloat()

            // The comparison is strict, so a drop exactly on the radius is rejected.
            return distance < innerThreshold
        }


        fun showThePlateOnTheTable() {
            imageView!!.visibility = View.VISIBLE
            // Plate and bread acceptance are tracked separately; this flag only blocks further
            // plates.
            isPlatePlaced = true
        }

        fun showTheBreadOnTheTable() {
            // Switches the character first, then the plate image; for example plate_rosa_empty
            // shows plate_rosa_filled, and rosa_start shows rosa_end.
            guy.switchToFinalState()
            val replace = plate.name.replace("_empty", "_filled")
            imageView!!.showImageForState(replace)
            isBreadPlaced = true
        }
    }
}
