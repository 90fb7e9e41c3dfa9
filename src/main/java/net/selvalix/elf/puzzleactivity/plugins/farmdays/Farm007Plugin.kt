/*
 * Runs a farm puzzle scene in three stages: the player cuts grass bushes by touch, a narrator page
 * is shown, and then grass pieces are dragged onto a hay cart until the puzzle ends.
 * onImageViewCreated fills the views map from image tag names and hides each matched view, and
 * prepareViews then shows the start scene and gives every Bush its touch target. Each cut reports
 * to onAGrassWasCut; after the last one, a delayed step shows the cart and a story page, and
 * closing that page reveals the puzzle pieces. Each placed piece reveals the next hay view, and
 * onPuzzleFinished reports completion after a short delay.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import java.util.EnumMap
import java.util.Random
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
 * Delay in milliseconds between starting the birds sound and starting the scythe-sharpening sound
 * in prepareViews.
 */
private const val BIRDS_SOUND_OFFSET_MS: Long = 1322

class Farm007Plugin(private val handler: Handler,
                    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
                    internal val narratorLauncher: NarratorLauncher,
                    private val soundPlayer: SoundPlayer) : PuzzlePlugin, View.OnClickListener {

    private var animations: Map<String, ViewAndAnimation>? = null
    private var expectedStory: NarratorBoss.StoryPage? = null
    /**
     * Index into hay of the last hay view shown; prepareViews sets it to -1 so the first placed
     * piece raises it to 0 and shows hay01.
     */
    private var grassPiecesLoaded: Int = 0

    /**
     * Grass puzzle-piece views, all shown at once by swapCutGrassForPuzzlePieces, so their order
     * here has no effect.
     */
    private val puzzlePieces = arrayOf(
            FarmViewKey.gras15, FarmViewKey.gras14, FarmViewKey.gras13, FarmViewKey.gras12, FarmViewKey.gras11,
            FarmViewKey.gras10, FarmViewKey.gras09, FarmViewKey.gras08, FarmViewKey.gras07, FarmViewKey.gras06,
            FarmViewKey.gras05, FarmViewKey.gras04, FarmViewKey.gras03, FarmViewKey.gras02, FarmViewKey.gras01
    )

    /**
     * Shown one per placed piece in this order; with 15 entries, any placement after the fifteenth
     * shows nothing more.
     */
    private val hay = arrayOf(
            FarmViewKey.hay01, FarmViewKey.hay02, FarmViewKey.hay03, FarmViewKey.hay04, FarmViewKey.hay05,
            FarmViewKey.hay06, FarmViewKey.hay07, FarmViewKey.hay08, FarmViewKey.hay09, FarmViewKey.hay10,
            FarmViewKey.hay11, FarmViewKey.hay12, FarmViewKey.hay13, FarmViewKey.hay14, FarmViewKey.hay15
    )

    /**
     * Filled by onImageViewCreated; show and hide use !!, so looking up a key whose view was never
     * created throws.
     */
    var views = EnumMap<FarmViewKey, ImageView>(FarmViewKey::class.java)

    /**
     * Actions to run when the narrator closes a given page; each entry removes itself so it runs
     * at most once.
     */
    protected var onStoryPageClosedRunnableMap = EnumMap<NarratorBoss.StoryPage, Runnable>(NarratorBoss.StoryPage::class.java)

    /**
     * The 13 cuttable bushes, keyed by their uncut view; the linked map keeps this order when
     * prepareViews and the all-cut check iterate.
     */
    private val bueschel = linkedMapOf(
            FarmViewKey.gras_uncut01 to Bush(FarmViewKey.gras_uncut01, FarmViewKey.gras_cut01),
            FarmViewKey.gras_uncut02 to Bush(FarmViewKey.gras_uncut02, FarmViewKey.gras_cut02),
            FarmViewKey.gras_uncut03 to Bush(FarmViewKey.gras_uncut03, FarmViewKey.gras_cut03),
            FarmViewKey.gras_uncut04 to Bush(FarmViewKey.gras_uncut04, FarmViewKey.gras_cut04),
            FarmViewKey.gras_uncut05 to Bush(FarmViewKey.gras_uncut05, FarmViewKey.gras_cut05),
            FarmViewKey.gras_uncut06 to Bush(FarmViewKey.gras_uncut06, FarmViewKey.gras_cut06),
            FarmViewKey.gras_uncut07 to Bush(FarmViewKey.gras_uncut07, FarmViewKey.gras_cut07),
            FarmViewKey.gras_uncut08 to Bush(FarmViewKey.gras_uncut08, FarmViewKey.gras_cut08),
            FarmViewKey.gras_uncut09 to Bush(FarmViewKey.gras_uncut09, FarmViewKey.gras_cut09),
            FarmViewKey.gras_uncut10 to Bush(FarmViewKey.gras_uncut10, FarmViewKey.gras_cut10),
            FarmViewKey.gras_uncut11 to Bush(FarmViewKey.gras_uncut11, FarmViewKey.gras_cut11),
            FarmViewKey.gras_uncut12 to Bush(FarmViewKey.gras_uncut12, FarmViewKey.gras_cut12),
            FarmViewKey.gras_uncut13 to Bush(FarmViewKey.gras_uncut13, FarmViewKey.gras_cut13)
    )

    private val random = Random()

    /**
     * Called by Bush.onTouch only on the touch that cuts a bush; nextInt(3) yields 0, 1 or 2, so
     * exactly one of the three cut sounds plays.
     */
    fun onAGrassWasCut() {
        val diceRoll = random.nextInt(3)

        if (diceRoll == 0) {
            soundPlayer.playSound(R.raw.farm007_scythe_cut1)
        } else if (diceRoll == 1) {
            soundPlayer.playSound(R.raw.farm007_scythe_cut2)
        } else if (diceRoll == 2) {
            soundPlayer.playSound(R.raw.farm007_scythe_cut3)
        }

        // A bush reports only when it changes from uncut to cut, so this succeeds on the
        // thirteenth distinct cut and cannot fire again until setImageView resets the bushes.
        if (haveAllBushesBeenCut()) {
            onAllBushesCut()
        }
    }

    private fun haveAllBushesBeenCut(): Boolean {
        for (bush in bueschel.values) {
            if (!bush.isCut) {
                return false
            }
        }
        return true
    }

    /**
     * Swaps the ulfred views at once, then after 3000 ms shows both cart views and the loading
     * story page.
     */
    private fun onAllBushesCut() {
        hide(FarmViewKey.ulfred_start)
        show(FarmViewKey.ulfred_end)

        handler.postDelayed({
            show(FarmViewKey.haycart_front)
            show(FarmViewKey.haycart_back)

            narratorLauncher.showNarrator(NarratorBoss.StoryPage.FARM007_B_LOAD_ON_WAGON)
            // The runnable removes its own entry first, so closing the same page again does
            // nothing.
            onStoryPageClosedRunnableMap[NarratorBoss.StoryPage.FARM007_B_LOAD_ON_WAGON] = Runnable {
                onStoryPageClosedRunnableMap.remove(NarratorBoss.StoryPage.FARM007_B_LOAD_ON_WAGON)
                swapCutGrassForPuzzlePieces()
            }
        }, 3000)
    }

    /**
     * Besides the 13 cut views owned by bushes, also hides gras_cut14 and gras_cut15, which belong
     * to no Bush and were shown directly by prepareViews.
     */
    internal fun swapCutGrassForPuzzlePieces() {
        for (t in puzzlePieces)
            show(t)

        for (bush in bueschel.values)
            hide(bush.cut)

        hide(FarmViewKey.gras_cut14)
        hide(FarmViewKey.gras_cut15)
    }

    /**
     * Returns true; this plugin reports completion itself through onPuzzleFinishedByPlugin in
     * onPuzzleFinished.
     */
    override fun controlsFinishing(): Boolean = true

    /**
     * Relies on onImageViewCreated having filled views; show returns the ImageView, which each
     * Bush takes as the view whose touches cut it.
     */
    override fun prepareViews() {
        show(FarmViewKey.rosa_start)
        show(FarmViewKey.ulfred_start)
        show(FarmViewKey.gras_cut14)
        show(FarmViewKey.gras_cut15)

        for (bush in bueschel.values) {
            bush.setImageView(show(bush.uncut))
        }

        grassPiecesLoaded = -1

        soundPlayer.playSound(R.raw.farm003_birds)

        handler.postDelayed({ soundPlayer.playSound(R.raw.farm007_scythe_sharpening) }, BIRDS_SOUND_OFFSET_MS)
    }

    /**
     * The cart front is raised in z-order each time so it stays drawn above the hay shown behind
     * it. For example, the first placement moves the index from -1 to 0 and shows hay01, and the
     * fifteenth moves it from 13 to 14 and shows hay15.
     */
    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        soundPlayer.playSound(R.raw.farm003_slide)
        show(FarmViewKey.haycart_front).also { it.bringToFront() }
        puzzlePiece.hide()

        grassPiecesLoaded++
        if (grassPiecesLoaded < hay.size) {
            show(hay[grassPiecesLoaded])
        }
    }

    /**
     * Swaps the rosa views, then tells the host the puzzle is finished 500 ms later.
     */
    override fun onPuzzleFinished() {
        hide(FarmViewKey.rosa_start)
        show(FarmViewKey.rosa_end)

        handler.postDelayed({ onPuzzleFinishedCallback.onPuzzleFinishedByPlugin() }, 500)
    }

    override fun onClick(v: View) {
    }

    /**
     * Runs the action registered for the closed page; pages with no entry are ignored.
     */
    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        return object : NarratorBoss.OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
                val runnable = onStoryPageClosedRunnableMap[storyPage]
                runnable?.run()
            }
        }
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    /**
     * Makes the view visible and returns it so callers can chain further calls on it.
     */
    internal fun show(viewToShow: FarmViewKey): ImageView {
        val imageViewToShow = views[viewToShow]!!
        imageViewToShow.visibility = View.VISIBLE
        return imageViewToShow
    }

    /**
     * Uses INVISIBLE, which keeps the view's layout space, unlike the GONE that Bush.onTouch sets
     * on an uncut bush.
     */
    private fun hide(viewToHide: FarmViewKey): ImageView {
        val imageViewToHide = views[viewToHide]!!
        imageViewToHide.visibility = View.INVISIBLE
        return imageViewToHide
    }

    private fun tell(storyPage: NarratorBoss.StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    private fun showState(item: FarmViewKey, stateString: String) {
        val image = views[item] as StatefulImageView
        image.showImageForState(stateString)
        image.visibility = View.VISIBLE
    }

    /**
     * Matches each enum name against the image's tag name; images with no matching key are left as
     * they are, and matched views start hidden so that prepareViews decides what appears.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for (t in FarmViewKey.values()) {
            if ((t.name == image.nameForTagOfImageView)) {
                views[t] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun getPuzzleThresholdFactor(): Float = 3.0f

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    override fun onPause() {
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun onScratchSuccess() {
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    /**
     * Constant names must equal the images' tag names exactly, because onImageViewCreated matches
     * on name.
     */
    enum class FarmViewKey {
        rosa_start, ulfred_start, rosa_end, ulfred_end,
        haycart_back, haycart_front,
        gras_uncut13, gras_uncut12, gras_uncut11, gras_uncut10, gras_uncut09,
        gras_uncut08, gras_uncut07, gras_uncut06, gras_uncut05, gras_uncut04,
        gras_uncut03, gras_uncut02, gras_uncut01,
        gras_cut15, gras_cut14, gras_cut13, gras_cut12, gras_cut11,
        gras_cut10, gras_cut09, gras_cut08, gras_cut07, gras_cut06,
        gras_cut05, gras_cut04, gras_cut03, gras_cut02, gras_cut01,
        gras15, gras14, gras13, gras12, gras11, gras10, gras09,
        gras08, gras07, gras06, gras05, gras04, gras03, gras02, gras01,
        hay01, hay02, hay03, hay04, hay05, hay06, hay07, hay08, hay09, hay10, hay11, hay12, hay13, hay14, hay15
    }

    /**
     * Pairs an uncut view with its cut counterpart; as an inner class it can call show and
     * onAGrassWasCut on the owning plugin.
     */
    private inner class Bush : View.OnTouchListener {
        val uncut: FarmViewKey
        val cut: FarmViewKey

        /**
         * Set to true when the bunch of grass has been cut.
         */
        var isCut: Boolean = false
        private var imageView: ImageView? = null

        constructor(uncut: FarmViewKey, cut: FarmViewKey) {
            this.uncut = uncut
            this.cut = cut
            isCut = false
        }

        fun setImageView(imageView: ImageView) {
            this.imageView = imageView
            // A new uncut view, as the scene rebuilt on resume shows, can be cut again.
            isCut = false
            imageView.setOnTouchListener(this)
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val action = event.action
            // ACTION_MOVE counts as well as ACTION_DOWN, so dragging a finger across the meadow
            // cuts every bush it passes over. Only the event that cuts the bush plays a cut sound
            // and checks again whether all bushes are done; later moves over the cut bush do not.
            return if (!isCut && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
                // imageView is always set before this listener is attached in setImageView, so it
                // is non-null here.
                imageView!!.visibility = View.GONE
                isCut = true
                show(cut)
                this@Farm007Plugin.onAGrassWasCut()
                true
            } else {
                false
            }
        }
    }
}
