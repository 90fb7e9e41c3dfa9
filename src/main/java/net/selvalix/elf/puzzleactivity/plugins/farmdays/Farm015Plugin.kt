/*
 * Runs a scripted farm scene as a puzzle plugin. Tagged image views are first hidden, then shown
 * or hidden step by step as narrator pages close, delayed handler posts fire, animations end and
 * branches are touched. Each tell with a continuation stores a one-shot runnable in
 * onStoryPageClosedRunnableMap, and the story-closed callback runs it, so the scene advances page
 * by page. Placing two pieces starts the collapsing-bridge sequence, which ends by reporting the
 * puzzle finished itself. setAnimations must come before prepareViews, because the animation
 * lookups there use !!.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.os.Handler
import android.view.View
import android.widget.ImageView
import java.util.EnumMap
import java.util.LinkedList
import net.selvalix.elf.main.StageButtonsBoss.OnBackButtonClickedListener
import net.selvalix.elf.main.StatefulImageView
import net.selvalix.elf.narrator.NarratorBoss.OnStoryPageClosedCallback
import net.selvalix.elf.narrator.NarratorBoss.StoryPage
import net.selvalix.elf.puzzleactivity.OnPuzzleFinishedCallback
import net.selvalix.elf.puzzleactivity.SoundPlayer
import net.selvalix.elf.puzzleactivity.plugins.NarratorLauncher
import net.selvalix.elf.puzzleactivity.plugins.PuzzlePlugin
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.farm.R

class Farm015Plugin(private val handler: Handler, private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback, private val narratorLauncher: NarratorLauncher, private val soundPlayer: SoundPlayer) : PuzzlePlugin, View.OnClickListener {

    /**
     * Named animations; prepareViews reads the keys "lightning", "wood", "woodloop" and "rotor".
     */
    private var animations: Map<String, ViewAndAnimation>? = null
    private var lightningAnim: ViewAndAnimation? = null
    private var rotorAnim: ViewAndAnimation? = null
    private var woodAnim: ViewAndAnimation? = null
    private var woodloopAnim: ViewAndAnimation? = null

    /**
     * Constant names must equal the image tag names exactly, because onImageViewCreated matches
     * them by string.
     */
    enum class T {
        farm015_background01,
        farm015_background02,
        elfina_start,
        elfina_scared,
        elfina_bridge,
        both_at_tree,
        rosa_start,
        rosa_scared,
        rosa_idea,
        rosa_fail_bridge,
        rosa_looks_bridge,
        rosa_shows_bridge,
        sheep_fail_bridge,
        sheep_looks_bridge,
        sheep_cries,
        part01_static,
        part02_static,
        part01,
        part02
    }

    var views: EnumMap<T, ImageView> = EnumMap(T::class.java)
    /**
     * Continuations keyed by story page. Entries added through tell remove themselves before
     * running, so each fires once. The FARM015_A entry set in prepareViews is never removed.
     */
    protected var onStoryPageClosedRunnableMap: EnumMap<StoryPage, Runnable> = EnumMap(StoryPage::class.java)

    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        // An image whose tag matches no constant is not stored and its visibility is left as it
        // was.
        for (t in T.values()) {
            if (t.name == image.nameForTagOfImageView) {
                views[t] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun prepareViews() {
        soundPlayer.playSound(R.raw.trip007_stream)
        show(T.farm015_background01)
        show(T.elfina_start)
        show(T.rosa_start)
        show(T.sheep_cries)
        // Throws if setAnimations was not called or the key is missing.
        lightningAnim = animations!!["lightning"]
        lightningAnim!!.imageView.visibility = View.VISIBLE
        lightningAnim!!.imageView.bringToFront()
        woodAnim = animations!!["wood"]
        woodAnim!!.imageView.visibility = View.INVISIBLE
        woodAnim!!.imageView.bringToFront()
        woodloopAnim = animations!!["woodloop"]
        woodloopAnim!!.imageView.visibility = View.INVISIBLE
        woodloopAnim!!.imageView.bringToFront()
        rotorAnim = animations!!["rotor"]
        rotorAnim!!.imageView.visibility = View.VISIBLE
        rotorAnim!!.playInLoop(666)

        // Closing the arrival page opens the sheep page, and closing that starts the lightning
        // sequence.
        onStoryPageClosedRunnableMap[StoryPage.FARM015_A_ARRIVED_AT_BRIDGE] = Runnable {
            tell(StoryPage.FARM015_B_SHEEP_ON_OTHER_SIDE, Runnable {
                onSheepTextClosed()
            })
        }
    }

    private fun onSheepTextClosed() {
        // Both posts are timed from the same moment. At 1600 ms the lightning plays and swaps in
        // the scared poses on its last frame. At 2000 ms, 400 ms later, it plays again and is
        // recycled, and its end leads on to the tree parts.
        handler.postDelayed({
            lightningAnim!!.playAndStayAtLastFrame {
                hide(T.elfina_start)
                hide(T.rosa_start)
                show(T.elfina_scared)
                show(T.rosa_scared)
            }
        }, 1600)
        handler.postDelayed({
            lightningAnim!!.playAndRecycle {
                onTreePartsFallen()
            }
        }, 2000)
    }

    private fun onTreePartsFallen() {
        tell(StoryPage.FARM015_C_AFTER_LIGHTNING, Runnable {
            // Waits 1300 ms after the after-lightning page closes before cutting to the close-up.
            handler.postDelayed({
                switchToCloseUpView()
            }, 1300)
        })
    }

    private fun switchToCloseUpView() {
        hide(T.farm015_background01)
        show(T.farm015_background02)
        hide(T.elfina_scared)
        hide(T.rosa_scared)
        hide(T.sheep_cries)
        show(T.both_at_tree)
        lightningAnim!!.stop(true)

        // Each static branch's listener detaches itself and sets the view to GONE, so a branch
        // reacts only to its first touch.
        show(T.part01_static)!!.setOnTouchListener { view, e ->
            view.setOnTouchListener(null)
            view.visibility = View.GONE
            onLittleBranchTouched(T.part01_static)
            return@setOnTouchListener true
        }
        show(T.part02_static)!!.setOnTouchListener { view, e ->
            view.setOnTouchListener(null)
            view.visibility = View.GONE
            onLittleBranchTouched(T.part02_static)
            return@setOnTouchListener true
        }
        // Registers no continuation, so closing this page advances nothing; the scene waits for
        // touches and piece placements.
        tell(StoryPage.FARM015_D_AT_TREE)
        hide(T.sheep_cries)
    }

    private fun onLittleBranchTouched(item: T) {
            // part01_static only reveals part01. part02_static also swaps the tree pose for the
            // bridge poses, whichever branch is touched first.
            if (item == T.part01_static) {
                show(T.part01)
            } else if (item == T.part02_static) {
                show(T.part02)
                hide(T.both_at_tree)
                show(T.elfina_bridge)
                show(T.rosa_shows_bridge)
            }
    }

    private val allPieces: MutableList<PuzzlePiece> = LinkedList()

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        allPieces.add(puzzlePiece)
        // The sequence starts only when the count reaches exactly two; a third placement makes the
        // size 3 and does not trigger it again.
        if (allPieces.size==2) { // 2x bridge puzzle pieces
            onBothBridgePiecesPlaced()
        }
    }

    private fun onBothBridgePiecesPlaced() {
        // Timeline: wait 2400 ms, hide the placed pieces, loop the wood animation and show page E.
        // After that page closes, wait 2000 ms and then drop the wood.
        handler.postDelayed({
            hide(T.elfina_bridge)
            for (piece in allPieces) {
                piece.hide()
            }
            woodloopAnim!!.playInLoop(888)
            tell(StoryPage.FARM015_E_ELFINA_TRIES, Runnable {
                handler.postDelayed({
                    onElfinaTried()
                }, 2000)
            })
        }, 2400)
    }

    private fun onElfinaTried() {
        // The loop is stopped before the one-shot drop plays, so the two wood animations do not
        // run together.
        woodloopAnim!!.stop(true)
        woodAnim!!.playAndStayAtLastFrame {
            onWoodDropped()
        }
    }

    private fun onWoodDropped() {
        hide(T.rosa_shows_bridge)
        show(T.rosa_fail_bridge)
        show(T.sheep_fail_bridge)
        // Wait 2300 ms and show page F. After it closes, wait 1800 ms and report the finish, since
        // controlsFinishing returns true.
        handler.postDelayed({
            tell(StoryPage.FARM015_F_STUFF_DROPPED, Runnable {
                handler.postDelayed({
                    onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
                }, 1800)
            })
        }, 2300)
    }

    /**
     * Each call builds a new receiver, but all receivers share the same map. Pages with no entry
     * are ignored.
     */
    override fun getStoryClosedCallbackReceiver(): OnStoryPageClosedCallback = object : OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: StoryPage) {
                onStoryPageClosedRunnableMap[storyPage]?.run()
            }

        }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun getPuzzleThresholdFactor(): Float = 2f

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    override fun onPuzzleFinished() {
    }

    override fun onPause() {
    }

    override fun getOnBackButtonClickedListener(): OnBackButtonClickedListener? = null

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    override fun onClick(v: View) {
    }

    override fun getScratchWinPercentage(): Float? = null

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun onScratchSuccess() {
    }

    /**
     * Throws if no view was registered for the constant.
     */
    private fun show(e: T): ImageView? {
        val iv = views[e]!!
        iv.visibility = View.VISIBLE
        return iv
    }

    private fun hide(e: T): ImageView {
        val iv = views[e]!!
        iv.visibility = View.INVISIBLE
        return iv
    }

    private fun tell(storyPage: StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    /**
     * The wrapper removes its own entry before running, so the continuation can register a new one
     * for the same page without it being deleted.
     */
    private fun tell(storyPage: StoryPage, runnable: Runnable) {
        narratorLauncher.showNarrator(storyPage)
        onStoryPageClosedRunnableMap[storyPage] = Runnable {
            onStoryPageClosedRunnableMap.remove(storyPage)
            runnable.run()
        }
    }

    private fun showState(item: T, stateString: String) {
        // A view that is not a StatefulImageView makes the cast throw, and a missing view fails at
        // the !! on the next line.
        val siv = views[item] as StatefulImageView?
        siv!!.showImageForState(stateString)
        siv.visibility = View.VISIBLE
    }

}
