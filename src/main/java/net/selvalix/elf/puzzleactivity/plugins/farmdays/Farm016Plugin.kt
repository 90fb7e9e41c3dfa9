/*
 * Runs the farm scene in which a mole digs the sheep out. Narrator pages chain one stage to the
 * next, and each dropped puzzle piece sends a bucket down the hole and brings the mole back. Views
 * are matched to image tags, kept in an enum map and switched with show and hide. The tell helper
 * gives each story page a one-shot continuation, which the story-closed callback runs. The
 * piecesDropped counter drives the dirt piles, the bucket choice, the delays and the ending after
 * the sixth drop.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.annotation.SuppressLint
import android.os.Handler
import android.view.View
import android.widget.ImageView

import java.util.EnumMap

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

/**
 *  Mole puzzle: each dropped piece sends a dirt bucket down the hole,
 *  and after six buckets the sheep comes out and the puzzle finishes.
 */
@SuppressLint("UseSparseArrays")
class Farm016Plugin(
        private val handler: Handler,
        private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
        private val narratorLauncher: NarratorLauncher,
        private val soundPlayer: SoundPlayer
) : PuzzlePlugin, View.OnClickListener {

    /**
     * Constant names must equal the image tags exactly, because onImageViewCreated binds views by
     * comparing names.
     */
    enum class T {
        elfina_start,
        elfina_surprise,
        rosa_start,
        rosa_surprise,
        sheep_sad,
        dirt_01,
        dirt_02,
        dirt_03,
        dirt_04,
        dirt_05,
        dirt_06,
        dirt_07,
        bucket1,
        bucket2,
        bucket3,
        bucket4,
        bucket5,
        bucket6,
        bucket7,
        elfina_happy,
        elfina_looks,
        rosa_welcomes,
        rosa_explains,
        rosa_happy,
        rosa_shows_dirt,
        mole_helps,
        hole,
        mole_end,
        mole_hand,
        rotor_pos_marker,
        farm016_background01,
        farm016_background02
    }
    /**
     * Looked up and hidden in prepareViews, but showSheep fetches the same map entry again instead
     * of reading this field.
     */
    private var sheepOut: ViewAndAnimation? = null // is hidden initially
    /**
     * Filled by onImageViewCreated; show and hide fail their null assertion for any constant whose
     * image was never bound.
     */
    var views = EnumMap<T, ImageView>(T::class.java)
    /**
     * Keyed by animation name and supplied by setAnimations, which must run before prepareViews.
     */
    private var animations: Map<String, ViewAndAnimation> = emptyMap()
    private var moleArrival: ViewAndAnimation? = null
    private var bucketOut: ViewAndAnimation? = null
    private var bucketDown: ViewAndAnimation? = null
    /**
     * Continuations run when their story page closes; entries added by tell remove themselves
     * before running.
     */
    protected var onStoryPageClosedRunnableMap =
        EnumMap<NarratorBoss.StoryPage, Runnable>(NarratorBoss.StoryPage::class.java)


    override fun prepareViews() {
        soundPlayer.playSound(R.raw.trip007_stream)
        // A missing rotor entry aborts setup with an exception, while missing bucket or sheep
        // entries fail on the null assertions below.
        val rotorAnim: ViewAndAnimation = animations["rotor"]
            ?: throw Exception("rotor anim not found")
        rotorAnim.imageView.visibility = View.VISIBLE
        rotorAnim.playInLoop(666)
        // Kept so that showMole can move the same animation and loop it again.
        this.rotorAnim = rotorAnim

        show(T.farm016_background01)
        show(T.rosa_start)
        show(T.elfina_start)
        show(T.sheep_sad)
        bucketDown = animations["bucket_down"]
        bucketDown!!.hide()

        bucketOut = animations["bucket_out"]
        bucketOut!!.hide()

        sheepOut = animations["sheep_out"]
        sheepOut!!.hide()

        // Once the intro page closes, this waits 3000 ms, then tells page B, and closing B leads
        // into showSurprise.
        onStoryPageClosedRunnableMap[NarratorBoss.StoryPage.FARM016_A_INTRO] = Runnable {
            handler.postDelayed({tell(NarratorBoss.StoryPage.FARM016_B_NO_IDEA){
                showSurprise()}
            }, 3000)
        }
    }

    fun showSurprise(){
        hide(T.rosa_start)
        hide(T.elfina_start)
        show(T.elfina_surprise)
        show(T.rosa_surprise)

        tell(NarratorBoss.StoryPage.FARM016_C_THEY_HEAR_MOLE){ showMole()}
    }

    private fun showMole() {
        hide(T.farm016_background01)
        show(T.farm016_background02)
        hide(T.sheep_sad)
        // The marker stays hidden, but its left and top still give the spot where the rotor is
        // placed.
        val pos: ImageView = hide(T.rotor_pos_marker)
        val l = pos.left
        val t = pos.top
        ScreenHelper.setViewPosition(rotorAnim!!.imageView, l, t)
        rotorAnim!!.playInLoop(5005)
        // Brought to the front so the rotor draws over the newly shown background.
        rotorAnim!!.imageView.bringToFront()

        hide(T.elfina_surprise)
        hide(T.rosa_surprise)
        show(T.elfina_looks)
        show(T.rosa_welcomes)

        // The mole appears 500 ms after the scene switch, and page D is told at 3000 ms; the two
        // posts run independently.
        handler.postDelayed({
                                moleArrival = animations["mole_arrival"]
                                moleArrival!!.playAndRecycle {
                                    moleArrival!!.hide()
                                    show(T.mole_helps)
                                }
                            }, 500)

        handler.postDelayed({ tell(NarratorBoss.StoryPage.FARM016_D_MOLE_TALKS){
            startMoleGame() }
        }, 3000)
    }

    /**
     * Closing page E calls moleReturn while piecesDropped is still 0, so the first bucket comes
     * out after 150 ms.
     */
    protected fun startMoleGame() {
        show(T.hole)
        hide(T.mole_helps)

        tell(NarratorBoss.StoryPage.FARM016_E_MOLE_DIGGS){
            moleReturn()
        }
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 2.0f
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun onPause() {
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    /**
     * Closing any page runs its registered runnable; pages without an entry do nothing.
     */
    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        return object: NarratorBoss.OnStoryPageClosedCallback{
            override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
                val runnable = onStoryPageClosedRunnableMap.get(storyPage)
                runnable?.run()
            }
        }
    }

    /**
     * The delayed lambdas read this counter when they run, not when they are posted.
     */
    private var piecesDropped = 0
    /**
     * Example: on the third drop, the bucket animation ends and then posts moleReturn after 150 +
     * 200*3 = 750 ms. moleReturn then waits another 750 ms, so the mole returns about 1.5 s after
     * the bucket lands.
     */
    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        puzzlePiece.hide()
        piecesDropped++
        hide(T.mole_hand)
        bucketDown!!.playAndStayAtLastFrame {
            bucketDown!!.hide()
            show(T.hole)
            handler.postDelayed({ moleReturn() }, 150 + 200L * piecesDropped)
        }
        // Only counts 1 to 7 have a dirt pile; any later drop shows none.
        when (piecesDropped) {
            1 -> show(T.dirt_01)
            2 -> show(T.dirt_02)
            3 -> show(T.dirt_03)
            4 -> show(T.dirt_04)
            5 -> show(T.dirt_05)
            6 -> show(T.dirt_06)
            7 -> show(T.dirt_07)
        }
        return true
    }

    /**
     * Waits 150 + 200*piecesDropped ms, then either frees the sheep or brings a full bucket out
     * and offers the next empty one.
     */
    fun moleReturn() {
        handler.postDelayed(
                {
                    // The sheep appears only when the counter reads exactly 6 at the moment this
                    // runs.
                    if (piecesDropped == 6) {
                        showSheep()
                    }
                    else {
                        bucketOut!!.bringToFront()
                        bucketOut!!.playAndStayAtLastFrame {
                            bucketOut!!.hide()
                            hide(T.hole)
                            show(T.mole_hand)
                            hide(T.rosa_welcomes)
                            show(T.rosa_shows_dirt)
                            showBucket(piecesDropped + 1)
                        }
                    }
                }
                , 150 + 200L * piecesDropped
        )
    }

    /**
     * Picks the image from piecesDropped: a count of 0 shows bucket1 and a count of 5 shows
     * bucket6. The argument passed is piecesDropped + 1, which names the same bucket.
     */
    fun showBucket(n: Int) {
        when (piecesDropped) {
            0 -> show(T.bucket1)
            1 -> show(T.bucket2)
            2 -> show(T.bucket3)
            3 -> show(T.bucket4)
            4 -> show(T.bucket5)
            5 -> show(T.bucket6)
            6 -> show(T.bucket7)
        }
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
    }

    override fun onPuzzleFinished() {
    }

    override fun onClick(v: View) {
    }

    /**
     * True because onSheepShown reports the finish itself through the callback.
     */
    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null;
    }

    /**
     * When the sheep animation ends, the final mole image replaces it and onSheepShown finishes
     * the puzzle. If there is no sheep_out entry, nothing plays and the puzzle does not finish
     * here.
     */
    fun showSheep() {
        hide(T.mole_hand)
        val sheepAnim = animations["sheep_out"]
        sheepAnim?.apply {
            bringToFront()
            playAndRecycle {
                show(T.mole_end)
                // Inside apply, this argument-less hide resolves to the animation's own hide, not
                // to hide(T).
                hide()
                onSheepShown()
            }
        }

        this.sheepAnim = sheepAnim
    }

    /**
     * Switches both children to happy poses before reporting the finish.
     */
    protected fun onSheepShown() {
        hide(T.elfina_looks)
        show(T.elfina_happy)
        hide(T.rosa_shows_dirt)
        show(T.rosa_happy)

        onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
    }

    private var rotorAnim: ViewAndAnimation? = null
    private var sheepAnim: ViewAndAnimation? = null


    /**
     * Each image is bound to the constant whose name matches its tag and starts invisible; images
     * with no matching constant are left untouched.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for (t in T.values()) {
            if (t.name == image.nameForTagOfImageView) {
                views[t] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Returns the view so callers such as showMole can read its layout.
     */
    fun show(e: T): ImageView {
        val view = views[e]!!
        view.visibility = View.VISIBLE
        return view
    }

    fun hide(e: T): ImageView {
        val view = views[e]!!
        view.visibility = View.INVISIBLE
        return view
    }

    override fun onScratchSuccess() {
    }

    /**
     * The stored continuation removes its own entry first, so it runs only once. A second tell for
     * the same page before it closes replaces the earlier continuation.
     */
    fun tell(storyPage: NarratorBoss.StoryPage, runnable: Runnable){
        narratorLauncher.showNarrator(storyPage)
        onStoryPageClosedRunnableMap[storyPage] = Runnable {
            onStoryPageClosedRunnableMap.remove(storyPage)
            runnable.run()
        }
    }

}
