/*
 * Runs a farm bread-baking puzzle scene: ingredient pieces (yeast, salt, water) are dropped in
 * turn, a dough is kneaded by tapping, then four bread pieces are placed and baked. Image views
 * arrive through onImageViewCreated and are stored by tag in views, so that registration must
 * happen before prepareViews or any show or hide call. onPiecePlaced moves the scene forward by
 * switching StatefulImageView states and revealing the next piece. Once the fourth bread is
 * placed, handler callbacks run on timers to swap the character images, start the bread animations
 * and report completion through onPuzzleFinishedCallback.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.os.Handler
import android.view.View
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

class Farm003Plugin(
    private val handler: Handler,
    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
    private val narratorLauncher: NarratorLauncher,
    private val soundPlayer: SoundPlayer
) : PuzzlePlugin, View.OnClickListener {

    /**
     * Holds animations keyed by name; it stays null until setAnimations is called, and while null
     * animateBread does nothing.
     */
    private var animations: Map<String, ViewAndAnimation>? = null
    /**
     * Counts taps on the dough: taps one to three change its image, tap four finishes it, and
     * later taps only play the sound.
     */
    private var doughClickedTimes: Int = 0
    private var expectedStory: NarratorBoss.StoryPage? = null
    /**
     * Counts placed bread pieces; the oven sequence starts exactly when this reaches 4, and
     * prepareViews resets it.
     */
    private var breadsPlacedOnWoodenThing = 0
    /**
     * Collects the placed bread pieces so they can be hidden together at baking time; it is
     * created in prepareViews, so placing a bread before that throws from the !! in onPiecePlaced.
     */
    private var breadPieces: MutableList<PuzzlePiece>? = null
    /**
     * Filled by onImageViewCreated; show, hide and showState use !!, so an enum entry with no
     * matching tagged image throws NullPointerException.
     */
    var views: EnumMap<T, ImageView> = EnumMap(T::class.java)

    /**
     * Entry names must equal the image tags exactly, because onImageViewCreated matches on name.
     */
    enum class T {
        ulfred_start,
        rosa_start_yeast,
        rosa_start_yeast_overlay,
        water_empty,
        water_full,
        salt_empty,
        yeast_empty,
        flour_state1,
        dough_state1,
        anim_bread01, anim_bread02, anim_bread03, anim_bread04, // bread after, animated
        bread01, bread02, bread03, bread04, // bread on wooden thing
        water,
        salt,
        hefe,
        oven_overlay
    }

    enum class P {
        bread01, bread02, bread03, bread04, water, salt, hefe;

        /**
         * Compares the constant's name with the piece name exactly and case-sensitively, so P.salt
         * matches only a piece named "salt".
         */
        fun isThis(puzzlePiece: PuzzlePiece): Boolean {
            return name == puzzlePiece.name
        }
    }

    override fun onPause() {

    }

    override fun controlsFinishing(): Boolean = true

    override fun setScratchView(scratchableView: ScratchView) { }

    override fun prepareViews() {
        // bringToFront moves the overlay to the top of its parent's drawing order, so it is drawn
        // over the other views in that parent.
        show(T.oven_overlay).bringToFront()

        show(T.flour_state1)
        show(T.hefe)
        show(T.ulfred_start)
        // The salt container starts in its "salt_full" image and switches to "salt_empty" once the
        // salt piece is placed.
        showState(T.salt_empty, "salt_full")
        show(T.water_full)
        show(T.rosa_start_yeast_overlay)
        show(T.rosa_start_yeast)

        // Resetting here means calling prepareViews again restarts the kneading and bread counts.
        doughClickedTimes = 0
        breadsPlacedOnWoodenThing = 0
        soundPlayer.playSound(R.raw.farm001_morningbirds)
        breadPieces = ArrayList()
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? = null
    override fun allowsPuzzlePiecesToBeDragged(): Boolean = true

    override fun getPuzzleThresholdFactor(): Float? = 2.0f

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean = false

    /**
     * Each ingredient branch makes the next ingredient view visible: yeast reveals salt, salt
     * reveals water, and water leads to the dough.
     */
    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        if (P.hefe.isThis(puzzlePiece)) {
            showState(T.yeast_empty, "yeast_empty")
            showState(T.flour_state1, "flour_state2")
            showState(T.rosa_start_yeast, "rosa_salt")
            showState(T.rosa_start_yeast_overlay, "rosa_salt_overlay")
            puzzlePiece.hide()
            show(T.salt)
            hide(T.salt_empty)

        } else if (P.salt.isThis(puzzlePiece)) {
            showState(T.salt_empty, "salt_empty")
            showState(T.flour_state1, "flour_state3")
            showState(T.rosa_start_yeast, "rosa_water")
            showState(T.rosa_start_yeast_overlay, "rosa_water_overlay")
            puzzlePiece.hide()
            show(T.water)
            hide(T.water_full)

        } else if (P.water.isThis(puzzlePiece)) {
            showDoughToKneten(puzzlePiece)

        } else if (P.bread01.isThis(puzzlePiece) ||
                P.bread02.isThis(puzzlePiece) ||
                P.bread03.isThis(puzzlePiece) ||
                P.bread04.isThis(puzzlePiece)) {
            // For example, the first three breads only count and play the slide sound; the fourth
            // makes the count 4 and starts the oven sequence; a fifth would make it 5 and not
            // start it again.
            breadsPlacedOnWoodenThing += 1
            soundPlayer. playSound(R.raw.farm003_slide)
            breadPieces!!.add(puzzlePiece)

            if (breadsPlacedOnWoodenThing == 4) {
                onAllBreadsPlacedOnWoodenThing()
            }
        }
    }

    /**
     * Ulfred switches to his oven image straight away, and the breads move to the oven 3000 ms
     * later.
     */
    private fun onAllBreadsPlacedOnWoodenThing() {
        showState(T.ulfred_start, "ulfred_in_oven")
        handler.postDelayed(object : Runnable {
            override fun run() {
                placeBreadsInOven()
            }
        }, 3000)
    }

    /**
     * Timeline from the call: images swap at 0 ms, Rosa's end images at 2000 ms, the finish
     * callback at 3000 ms, and the bread animation at 3500 ms, so completion is reported 500 ms
     * before the animation starts.
     */
    private fun placeBreadsInOven() {
        showState(T.rosa_start_yeast_overlay, "rosa_in_oven_overlay")
        showState(T.rosa_start_yeast, "rosa_in_oven")
        hide(T.bread01)
        hide(T.bread02)
        hide(T.bread03)
        hide(T.bread04)
        show(T.anim_bread01)
        show(T.anim_bread02)
        show(T.anim_bread03)
        show(T.anim_bread04)
        for (puzzlePiece in breadPieces!!) {
            puzzlePiece.hide()
        }
        handler.postDelayed(object : Runnable {
            override fun run() {
                showState(T.rosa_start_yeast, "rosa_end")
                showState(T.rosa_start_yeast_overlay, "rosa_end_overlay")
            }
        }, 2000)
        handler.postDelayed(object : Runnable {
            override fun run() {
                animateBread()
            }

        }, 3500)
        handler.postDelayed(object : Runnable {
            override fun run() {
                onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
            }
        }, 3000)
    }

    /**
     * Each key is looked up separately, and a missing key is skipped by the safe call.
     */
    private fun animateBread() {
        animations?.let {
            it["bread01"]?.play()
            it["bread02"]?.play()
            it["bread03"]?.play()
            it["bread04"]?.play()
        }
    }

    /**
     * water_empty is shown and then hidden within the same call, so it ends up invisible.
     */
    fun showDoughToKneten(puzzlePiece: PuzzlePiece) {
        show(T.water_empty)
        hide(T.flour_state1)
        showState(T.dough_state1, "dough_state1")
        hide(T.rosa_start_yeast)
        hide(T.rosa_start_yeast_overlay)
        hide(T.yeast_empty)
        hide(T.water_empty)
        hide(T.salt_empty)
        puzzlePiece.hide()

        narratorLauncher.showNarrator(NarratorBoss.StoryPage.FARM003_B_ROSA_GETS_PEEL)

        // show returns the view, so the tap listener attaches directly to the dough view it has
        // just made visible.
        show(T.dough_state1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onDoughClicked()
            }
        })
    }

    protected fun onDoughClicked() {
        doughClickedTimes++
        soundPlayer.playSound(R.raw.farm003_dough)

        // Example: taps 1, 2 and 3 show dough_state2, dough_state3 and dough_state4; tap 4 calls
        // onDoughIsDone; tap 5 and later match no branch.
        when (doughClickedTimes) {
            3 -> showState(T.dough_state1, "dough_state4")
            2 -> showState(T.dough_state1, "dough_state3")
            1 -> showState(T.dough_state1, "dough_state2")
            4 -> onDoughIsDone()
        }
    }

    /**
     * Replaces the dough with the four bread views on the wooden thing and moves both characters
     * to their ready-for-oven images.
     */
    private fun onDoughIsDone() {
        hide(T.dough_state1)

        show(T.bread01)
        show(T.bread02)
        show(T.bread03)
        show(T.bread04)

        showState(T.rosa_start_yeast, "rosa_ready_oven")
        showState(T.rosa_start_yeast_overlay, "rosa_ready_oven_overlay")
        showState(T.ulfred_start, "ulfred_ready_oven")
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        return object : NarratorBoss.OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
                when (storyPage) {
                    expectedStory -> {
                        val page = NarratorBoss.StoryPage.FARM001_A_ALL_STILL_SILENT
                    }
                    else -> {
                        return
                    }
                }
            }
        }
    }

    override fun onPuzzleFinished() { }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    /**
     * Returns the view so callers can chain on it; INVISIBLE hides the view but keeps its layout
     * space.
     */
    private fun show(e: T): ImageView {
        var imageView = views.get(e)!!
        imageView.visibility = View.VISIBLE
        return imageView
    }

    private fun hide(e: T): ImageView {
        var imageView = views.get(e)!!
        imageView.visibility = View.INVISIBLE
        return imageView
    }

    /**
     * The cast requires a StatefulImageView, so a plain ImageView here throws ClassCastException,
     * and a missing entry fails at the !!.
     */
    private fun showState(item: T, stateString: String) {
        val view = (views.get(item) as StatefulImageView?)!!
        view.showImageForState(stateString)
        view.visibility = View.VISIBLE
    }

    override fun onClick(v: View) { }

    override fun onScratchSuccess() { }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean = false

    override fun getScratchWinPercentage(): Float? = null

    /**
     * Enum names are unique, so each image matches at most one entry; images whose tag matches no
     * entry are not stored and keep their visibility.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for (t: T in T.values()) {
            if (t.name == image.nameForTagOfImageView) {
                views.put(t, imageView)
                imageView.visibility = View.INVISIBLE
            }
        }
    }
}
