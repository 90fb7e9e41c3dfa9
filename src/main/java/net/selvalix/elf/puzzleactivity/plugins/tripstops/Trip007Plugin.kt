/*
 * Runs a stage where a beaver fells a tree into a bridge and a sleigh passes. Views are captured
 * by file name and hidden. prepareViews brings the sleigh in after 1400 ms and shows a sleeping
 * beaver that can be touched. Touches move it through greeting, then chewing for 3000 ms, then the
 * log parts and a bridge-showing beaver. Placements alternate two sounds. On finish, the beaver
 * waves off, and the sleigh rides out before completion is reported. prepareViews must run before
 * the ride, since sleighImageView is read with !!.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

import android.graphics.PointF
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.main.StatefulImageView
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.OnPuzzleFinishedCallback
import net.selvalix.elf.puzzleactivity.SoundPlayer
import net.selvalix.elf.puzzleactivity.plugins.MoveAnimation
import net.selvalix.elf.puzzleactivity.plugins.NarratorLauncher
import net.selvalix.elf.puzzleactivity.plugins.PuzzlePlugin
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.farm.R
import java.util.EnumMap

class Trip007Plugin(
        private val handler: Handler,
        private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
        private val narratorLauncher: NarratorLauncher,
        private val soundPlayer: SoundPlayer
) : PuzzlePlugin, NarratorBoss.OnStoryPageClosedCallback, View.OnClickListener {

    /**
     * Constant names must equal image file names without extension for onImageViewCreated to
     * capture them.
     */
    enum class T {
        anim_sleigh, tree_end, tree_start, tree_beaver, part01, part02, part03,
        beaver_sleeping, beaver_shows_bridge, beaver_hello, beaver_end
    }

    /**
     * show and hide read this map with !!, so each constant's image must have been created first.
     */
    var views: EnumMap<T, ImageView> = EnumMap<T, ImageView>(T::class.java)
    private var animations: Map<String, ViewAndAnimation>? = null
    private val onStoryPageClosedRunnableMap = EnumMap<NarratorBoss.StoryPage, Runnable>(NarratorBoss.StoryPage::class.java)
    /**
     * Counts placements so that onPieceDropped-independent placement sounds alternate between two
     * clips.
     */
    private var logPlaced: Int = 0
    /**
     * Cached from views in prepareViews; later delayed steps read it with !!.
     */
    private var sleighImageView: ImageView? = null

    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for (t in T.values()) {
            if (t.name == image.filenameWithoutExtension) {
                views[t] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun prepareViews() {
        sleighImageView = views[T.anim_sleigh]

        // The sleigh starts moving in 1400 ms after setup, while the sounds and tree start at
        // once.
        handler.postDelayed({ startSleighMovingInAnimation() }, 1400)
        soundPlayer.playSound(R.raw.trip007_stream)
        soundPlayer.playSound(R.raw.trip007_beaver_snoring)

        show(T.tree_start)
        val view = show(T.beaver_sleeping)
        // Returning true consumes every touch event. The next stage swaps this listener out, so
        // the beaver advances only one step per stage.
        view.setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                onSleepingBeaverTouched()
                return true
            }
        })
    }

    protected fun onSleepingBeaverTouched() {
        val view = hide(T.beaver_sleeping)
        // Clearing the listener stops a hidden beaver from re-triggering the greeting.
        view.setOnTouchListener(null)
        show(T.beaver_hello).setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                onGreetingBeaverTouched()
                return true
            }
        })
    }

    protected fun onGreetingBeaverTouched() {
        val view = hide(T.beaver_hello)
        view.setOnTouchListener(null)
        startChewingBeaver()
    }

    private fun startChewingBeaver() {
        hide(T.tree_start)
        show(T.tree_beaver)
        soundPlayer.playSound(R.raw.trip007_beaver_eating)
        // The chewing tree stays for 3000 ms before the felled tree and the log parts appear.
        handler.postDelayed({ stopChewingBeaver() }, 3000)
    }

    protected fun stopChewingBeaver() {
        hide(T.tree_beaver)
        show(T.tree_end)
        show(T.part01)
        show(T.part02)
        show(T.part03)
        // Raised after being shown so the beaver is drawn above the three parts revealed just
        // before.
        show(T.beaver_shows_bridge).bringToFront()
    }

    override fun onPuzzleFinished() {
        hide(T.beaver_shows_bridge).bringToFront()
        show(T.beaver_end).bringToFront()
        // Timeline from the finish: the sleigh leaves at 900 ms, and at 1900 ms the waving beaver
        // goes back to sleep with snoring.
        handler.postDelayed({ startSleighRideAgain() }, 900)
        handler.postDelayed({
            hide(T.beaver_end)
            val view: ImageView = show(T.beaver_sleeping)
            view.bringToFront()
            soundPlayer.playSound(R.raw.trip007_beaver_snoring)
        }, 1900)
    }

    protected fun startSleighRideAgain() {
        val view = sleighImageView!!
        val f = PointF(7f, 0f)
        // Delays below count from this call. The sleigh is hidden at 5000 ms, long before the
        // 13000 ms move ends, and completion is reported at 6900 ms, which is 7800 ms after
        // onPuzzleFinished.
        val moveAnimation = MoveAnimation(view, f, 13000L)
        moveAnimation.start()
        // Requires setAnimations to have supplied the key "sleigh".
        animations!!["sleigh"]!!.playInLoop(300)
        soundPlayer.playSound(R.raw.trip006_trotting_away)
        handler.postDelayed({
            sleighImageView!!.visibility = View.INVISIBLE
        }, 5000)
        handler.postDelayed({
            sleighImageView!!.visibility = View.INVISIBLE
            onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
        }, 6900)
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        logPlaced++
        if (logPlaced % 2 == 0) {
            soundPlayer.playSound(R.raw.trip007_log_placed2)
        } else {
            soundPlayer.playSound(R.raw.trip007_log_placed)
        }
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        return this
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 2f
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun controlsFinishing(): Boolean {
        // Returns true because this plugin calls onPuzzleFinishedByPlugin itself, in
        // startSleighRideAgain.
        return true
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    private fun startSleighMovingInAnimation() {
        animations!!["sleigh"]!!.playInLoop(11)
        val view = sleighImageView!!
        val f = PointF(-3f, 0f)
        // Runs 6000 ms, reversed from the offset given. It depends on sleighImageView having been
        // set in prepareViews and on the "sleigh" animation existing.
        MoveAnimation(view, f, 6000L).startReversed()
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    /**
     * Returns the view so callers can chain setOnTouchListener or bringToFront. INVISIBLE keeps
     * its layout space.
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

    private fun tell(storyPage: NarratorBoss.StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    private fun tell(storyPage: NarratorBoss.StoryPage, runnable: Runnable) {
        narratorLauncher.showNarrator(storyPage)
        onStoryPageClosedRunnableMap.put(storyPage, Runnable {
            onStoryPageClosedRunnableMap.remove(storyPage)
            runnable.run()
        })
    }

    private fun showState(item: T, stateString: String) {
        val statefulImageView = (views[item] as StatefulImageView?)!!
        statefulImageView.showImageForState(stateString)
        statefulImageView.visibility = View.VISIBLE
    }

    override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun onClick(v: View) {
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    override fun onScratchSuccess() {
    }

    override fun onPause() {
    }
}
