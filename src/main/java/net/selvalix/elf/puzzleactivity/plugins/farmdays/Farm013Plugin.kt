/*
 * Runs a scripted farm scene by showing and hiding image views looked up by enum tag, and chains
 * the steps through narrator story pages, click listeners and delayed handler posts.
 * onImageViewCreated and setAnimations must fill views and animations before prepareViews, which
 * dereferences both with !!. Closing a story page runs a one-shot runnable that tell stored in
 * onStoryPageClosedRunnableMap, which leads from the riding page to the mole pages and then to
 * startTheGame. Each hole click takes the next animation from a shared queue, blocks further
 * clicks until its delayed run() fires, and the last animation leads to the glasses sequence. That
 * sequence ends in the final story page and onPuzzleFinishedByPlugin.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.os.Handler
import android.view.View
import android.widget.ImageView
import java.util.EnumMap
import java.util.HashSet
import java.util.LinkedList
import java.util.Queue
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

class Farm013Plugin(
    private val handler: Handler,
    internal val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
    private val narratorLauncher: NarratorLauncher,
    private val soundPlayer: SoundPlayer

) : PuzzlePlugin, View.OnClickListener {

    /**
     * Holds one runnable per story page; the receiver from getStoryClosedCallbackReceiver runs it
     * on close, and calling tell again for the same page replaces the entry.
     */
    protected var onStoryPageClosedRunnableMap: EnumMap<NarratorBoss.StoryPage, Runnable> = EnumMap(NarratorBoss.StoryPage::class.java)
    private var animations: Map<String, ViewAndAnimation>? = null
    /**
     * Shared by all three MoleHole instances, so while one hole's animation plays, clicks on every
     * hole are ignored until that hole's run() clears the flag.
     */
    var blockClickOnHole: Boolean = false
    /**
     * Filled by onImageViewCreated; show, hide and showState throw through !! for a tag that never
     * got a view.
     */
    var views: EnumMap<T, ImageView> = EnumMap(T::class.java)
    private var mole_waving: ViewAndAnimation? = null
    private var hole_left: MoleHole? = null
    private var hole_middle: MoleHole? = null
    private var hole_right: MoleHole? = null

    /**
     * Receives the arrow tag of a hole each time that hole's animation finishes.
     */
    private var alreadyClicked: MutableSet<T>? = null

    /**
     * Animations are handed out in this order to whichever hole is clicked, not to the hole of the
     * same name, so the third distinct hole clicked always gets the glasses-grabbing animation.
     */
    private var queuedAnims: Queue<String>? = null

    /**
     * Constant names must equal the image tag names exactly, because onImageViewCreated matches
     * them through t.name.
     */
    enum class T {
        farm013_background01,
        farm013_background02,
        horse_riding,
        elfina_happy,
        elfina_listen,
        elfina_looks,
        mole_glasses,
        mole_sad,
        mole_direction,
        rosa_end,
        rosa_glasses,
        rosa_left,
        rosa_listen,
        rosa_middle,
        rosa_right,
        hole_left_static,
        hole_middle_static,
        hole_right_static,
        glasses_static,
        arrow_left,
        arrow_middle,
        arrow_right
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean = false

    override fun allowsPuzzlePiecesToBeDragged(): Boolean = true

    override fun controlsFinishing(): Boolean = true

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? = null

    override fun getPuzzleThresholdFactor(): Float? = 1.0f

    override fun prepareViews() {
        show(T.horse_riding)
        show(T.farm013_background01)

        soundPlayer.playSound(R.raw.farm001_morningbirds)
        mole_waving = animations!!["mole_waving"]
        hole_left = MoleHole(T.arrow_left, T.rosa_left)
        hole_middle = MoleHole(T.arrow_middle, T.rosa_middle)
        hole_right = MoleHole(T.arrow_right, T.rosa_right)

        alreadyClicked = HashSet<T>()

        // The hole animation views stay hidden until a click brings one to the front and plays it.
        animations!!["hole_left"]!!.imageView.visibility = View.INVISIBLE
        animations!!["hole_right"]!!.imageView.visibility = View.INVISIBLE
        animations!!["hole_middle"]!!.imageView.visibility = View.INVISIBLE

        val queuedAnims = LinkedList<String>()
        queuedAnims.add("hole_left")
        queuedAnims.add("hole_middle")
        queuedAnims.add("hole_right")

        this.queuedAnims = queuedAnims

        blockClickOnHole = false
        mole_waving!!.playInLoop(66)

        // Only the close of FARM013_A_RIDING is hooked here: it opens FARM013_B_MOLE_WAVING, and
        // closing that page calls onMoleTouched.
        onStoryPageClosedRunnableMap[NarratorBoss.StoryPage.FARM013_A_RIDING] = Runnable { tell(NarratorBoss.StoryPage.FARM013_B_MOLE_WAVING, Runnable { onMoleTouched() }) }
    }

    protected fun onMoleTouched() {
        hide(T.farm013_background01)
        show(T.farm013_background02)
        mole_waving!!.stop(true)
        show(T.hole_left_static)
        show(T.hole_middle_static)
        show(T.hole_right_static)
        show(T.mole_sad)
        show(T.elfina_listen)
        show(T.rosa_listen)
        show(T.glasses_static)

        // After a 3000 ms pause the mole's page is shown, and closing it starts the game.
        handler.postDelayed({ tell(NarratorBoss.StoryPage.FARM013_C_MOLE_TALKS, Runnable { startTheGame() }) }, 3000)
    }

    internal fun startTheGame() {
        hide(T.elfina_listen)

        show(T.elfina_looks)

        show(T.arrow_left)
        show(T.arrow_middle)
        show(T.arrow_right)

        // A MoleHole's clickable view is its arrow image, so showMole makes that arrow visible and
        // attaches the hole as its listener.
        hole_left!!.showMole()
        hole_middle!!.showMole()
        hole_right!!.showMole()
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback =
        object : NarratorBoss.OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
                // Pages with no stored runnable are ignored on close.
                val runnable = onStoryPageClosedRunnableMap[storyPage]
                if (runnable != null) {
                    runnable.run()
                }
            }
        }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun onScratchSuccess() {
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
    }

    override fun onPuzzleFinished() {
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    override fun onPause() {}

    override fun onClick(v: View) {
    }

    /**
     * Each hole serves as the click listener of its arrow and as the delayed Runnable that ends
     * its own animation.
     */
    private inner class MoleHole(private val arrowItem: T, private val rosaItem: T) : View.OnClickListener, Runnable {
        private val imageView: ImageView
        private var isGlassesGrabAnim = false
        private var anim: ViewAndAnimation? = null

        init {
            // hide returns the view it hid, so the arrow view starts out invisible and becomes the
            // hole's click target.
            this.imageView = hide(arrowItem)
        }

        fun showMole() {
            imageView.visibility = View.VISIBLE
            imageView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (blockClickOnHole) {
                return
            }

            hide(T.rosa_listen)
            hide(T.rosa_left)
            hide(T.rosa_middle)
            hide(T.rosa_right)
            soundPlayer.playSound(R.raw.farm003_dough)
            show(rosaItem)

            // A hole takes an animation only on its first click and reuses it afterwards. For
            // example, if the middle arrow is clicked first it gets "hole_left" and replays it on
            // later clicks, so the queue drains only as new holes are clicked.
            if (anim == null) {
                anim = animations!![queuedAnims!!.poll()]
                // The size is checked after poll, so it is 0 only for the third distinct hole
                // clicked, which then becomes the glasses hole.
                if (queuedAnims!!.size == 0) {
                    isGlassesGrabAnim = true
                    // the last queued animation is the one that grabs the glasses
                    hide(T.glasses_static)
                }
            }
            anim!!.imageView.bringToFront()
            anim!!.play()
            if (isGlassesGrabAnim) {
                // The glasses animation ends after 1700 ms, and the ordinary ones after 3200 ms.
                handler.postDelayed(this, 1700)
            } else {
                handler.postDelayed(this, 3200)
            }
            blockClickOnHole = true
            hide(T.arrow_left)
            hide(T.arrow_middle)
            hide(T.arrow_right)
            // The listener comes back in run() only on the non-glasses path, so the glasses hole
            // can never be clicked again.
            imageView.setOnClickListener(null)
        }

        override fun run() {
            blockClickOnHole = false
            anim!!.stop(true)
            hide(T.rosa_left)
            hide(T.rosa_middle)
            hide(T.rosa_right)
            // The glasses hole moves on to the ending, and any other hole restores the arrows and
            // Rosa's listening pose for the next guess.
            if (isGlassesGrabAnim) {
                onGlassesFound()
            } else {
                show(T.arrow_left)
                show(T.arrow_middle)
                show(T.arrow_right)
                imageView.setOnClickListener(this)
                show(T.rosa_listen)
            }
            alreadyClicked!!.add(arrowItem)
        }
    }

    fun onGlassesFound() {
        hide(T.glasses_static)
        show(T.elfina_happy)
        show(T.rosa_glasses)
        hide(T.rosa_left)
        hide(T.rosa_middle)
        hide(T.rosa_right)
        hide(T.arrow_left)
        hide(T.arrow_middle)
        hide(T.arrow_right)
        hide(T.elfina_looks)

        // Rosa is shown holding the glasses for 3000 ms before they pass to the mole.
        handler.postDelayed({ onGlassesGivenToMole() }, 3000)
    }

    protected fun onGlassesGivenToMole() {
        hide(T.mole_sad)
        show(T.mole_glasses)
        hide(T.rosa_glasses)
        show(T.rosa_end)

        // After 2500 ms the hint page is shown, and closing it reports the puzzle as finished by
        // the plugin.
        handler.postDelayed({
            tell(NarratorBoss.StoryPage.FARM013_D_MOLE_HINTS, Runnable { onPuzzleFinishedCallback.onPuzzleFinishedByPlugin() })
        }, 2500)
    }

    private fun show(e: T): ImageView {
        return views[e]!!.also {
            it.visibility = View.VISIBLE
        }
    }

    private fun hide(e: T): ImageView {
        return views[e]!!.also {
            it.visibility = View.INVISIBLE
        }
    }

    private fun tell(storyPage: NarratorBoss.StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    /**
     * The wrapper removes its own map entry before it runs, so each registration fires at most
     * once. It is stored after showNarrator returns, so the close callback must arrive after this
     * call.
     */
    internal fun tell(storyPage: NarratorBoss.StoryPage, runnable: Runnable) {
        tell(storyPage)
        onStoryPageClosedRunnableMap[storyPage] = Runnable {
            onStoryPageClosedRunnableMap.remove(storyPage)
            runnable.run()
        }
    }

    /**
     * The view for e must be a StatefulImageView, or the cast throws ClassCastException.
     */
    private fun showState(e: T, state: String) {
        val statefulImageView = views[e] as StatefulImageView
        statefulImageView.showImageForState(state)
        statefulImageView.visibility = View.VISIBLE
    }

    /**
     * Every constant is compared with the image's tag. Views that match are stored and hidden, and
     * views that match none are left as they are.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for (t in T.values()) {
            if (t.name == image.nameForTagOfImageView) {
                views[t] = imageView
                // hide everything at first
                imageView.visibility = View.INVISIBLE
            }
        }
    }
}
