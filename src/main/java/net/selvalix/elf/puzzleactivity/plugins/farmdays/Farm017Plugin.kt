/*
 * Stages a scripted farm scene on top of a puzzle by showing and hiding image views that are
 * looked up by enum key. The story advances through narrator pages. tell(page, runnable) stores a
 * one-shot runnable under that page, and the story-closed callback runs it, usually by posting the
 * next step on the handler after a delay. Puzzle events push the chain forward: placing the mole,
 * placing the sheepbaby and dropping the gras. Closing the last page reports the puzzle as
 * finished. setAnimations must run before prepareViews, and every view must be registered before
 * show or hide touches it, because all of them are dereferenced with !!.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.os.Handler
import android.view.View
import android.widget.ImageView
import java.util.EnumMap
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.main.StageButtonsBoss.OnBackButtonClickedListener
import net.selvalix.elf.narrator.NarratorBoss.OnStoryPageClosedCallback
import net.selvalix.elf.narrator.NarratorBoss.StoryPage
import net.selvalix.elf.narrator.NarratorBoss.StoryPage.FARM017_A_SAD_SHEEP
import net.selvalix.elf.narrator.NarratorBoss.StoryPage.FARM017_B_ARRIVAL
import net.selvalix.elf.narrator.NarratorBoss.StoryPage.FARM017_C_MOLE_WAVES_GOODBYE
import net.selvalix.elf.narrator.NarratorBoss.StoryPage.FARM017_D_DRAG_SHEEP
import net.selvalix.elf.narrator.NarratorBoss.StoryPage.FARM017_E_GRAS
import net.selvalix.elf.narrator.NarratorBoss.StoryPage.FARM017_F_FAKE_END
import net.selvalix.elf.narrator.NarratorBoss.StoryPage.FARM017_G_RAZOR
import net.selvalix.elf.narrator.NarratorBoss.StoryPage.FARM017_H_END_END
import net.selvalix.elf.puzzleactivity.OnPuzzleFinishedCallback
import net.selvalix.elf.puzzleactivity.SoundPlayer
import net.selvalix.elf.puzzleactivity.plugins.NarratorLauncher
import net.selvalix.elf.puzzleactivity.plugins.PuzzlePlugin
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.farm.R

class Farm017Plugin(
        @JvmField
        protected val handler: Handler,
        @JvmField
        protected val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
        private val narratorLauncher: NarratorLauncher,
        private val soundPlayer: SoundPlayer
) : PuzzlePlugin, View.OnClickListener {

    /**
     * Filled by onImageViewCreated. A key stays absent until an image whose tag equals the key's
     * name is created.
     */
    var views = EnumMap<T, ImageView>(T::class.java)

    private var animations: Map<String, ViewAndAnimation>? = null
    private var screenHelper: ScreenHelper? = null
    private var animMoleWaving: ViewAndAnimation? = null
    private var animMoleLeaving: ViewAndAnimation? = null
    /**
     * Entries added by tell(page, runnable) delete themselves when run. The entry for
     * FARM017_A_SAD_SHEEP added in prepareViews does not, so closing that page again would
     * schedule horseArrives again.
     */
    protected var onStoryPageClosedRunnableMap = EnumMap<StoryPage, Runnable>(StoryPage::class.java)
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        // The match is an exact, case-sensitive comparison against the enum names. Images with
        // other tags are left untouched, while every matched view starts invisible.
        for (viewKey in T.values()) {
            val nameForTag = image.nameForTagOfImageView
            if (viewKey.name == nameForTag) {
                views[viewKey] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun prepareViews() {
        this.soundPlayer.playSound(R.raw.farm010_sheep_background)
        show(T.mole_hole)
        show(T.sheep_b_start)
        show(T.sheep_c_start).bringToFront()
        show(T.sheep_a_sad).bringToFront()
        // A missing key yields null here, and the !! on the next lines then throws.
        animMoleWaving = animations!!["mole_waving"]
        animMoleLeaving = animations!!["mole_leaving"]
        animMoleWaving!!.hide()
        animMoleLeaving!!.hide()
        // Nothing moves until the opening sad-sheep page is closed, and then horseArrives runs
        // 3000 ms later.
        onStoryPageClosedRunnableMap[FARM017_A_SAD_SHEEP] = Runnable { handler.postDelayed({ horseArrives() }, 3000) }
    }

    /**
     * Swaps the start poses for gaze poses. Each bringToFront puts its view on top, so the last
     * call wins: sheep_a_gaze ends above sheep_b_gaze, and sheep_c_gaze keeps its existing
     * stacking.
     */
    private fun horseArrives() {
        soundPlayer.playSound(R.raw.trip010_horse)
        show(T.horse_elfina_rosa).bringToFront()
        show(T.sheepbaby_static).bringToFront()
        show(T.mole_static).bringToFront()
        show(T.sheep_c_gaze)
        show(T.sheep_b_gaze).bringToFront()
        show(T.sheep_a_gaze).bringToFront()
        hide(T.sheep_b_start)
        hide(T.sheep_c_start)
        hide(T.sheep_a_sad)
        // After 6000 ms the arrival page opens, and closing it replaces the static mole with the
        // mole view.
        handler.postDelayed({
            tell(FARM017_B_ARRIVAL, Runnable {
                hide(T.mole_static)
                show(T.mole).bringToFront()
            })
        }, 6000)
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        // Names are compared exactly, and any other placed piece is ignored here.
        if (puzzlePiece.name == "mole") {
            puzzlePiece.hide()
            hide(T.mole_hole)
            onMolePlaced()
        } else if (puzzlePiece.name == "sheepbaby") {
            onSheepBabyPlaced()
        }
    }

    /**
     * Called from onPieceDropped. It starts the ending chain F → onFakeEndClosed → G →
     * showRealEnding → H → finish.
     */
    private fun onGrassPlaced() {
        hide(T.sheep_a_gaze)
        hide(T.sheep_b_gaze)
        hide(T.sheep_c_gaze)
        hide(T.sheep_a_sheepbaby)
        show(T.gras_on_ground)
        show(T.sheep_c_gras).bringToFront()
        show(T.sheep_b_gras).bringToFront()
        show(T.sheep_a_gras).bringToFront()
        show(T.sheepbaby_gras).bringToFront()

        soundPlayer.playSound(R.raw.farm008_chew2)
        // The eating pose stays on screen for 7000 ms before the music starts and the fake-end
        // page opens.
        handler.postDelayed({
            soundPlayer.playSound(R.raw.trip010_music_and_soundscape)
            tell(FARM017_F_FAKE_END, Runnable { onFakeEndClosed() })
        }, 7000)
    }

    /**
     * Five seconds after the fake-end page closes, Elfina switches to the razor pose and every
     * sheep switches to its end pose. The music is stopped before the razor sound plays.
     */
    private fun onFakeEndClosed() {
        handler.postDelayed({
            hide(T.elfina_holdsGras)
            hide(T.elfina_holdsGras_overlay)
            show(T.elfina_razor).bringToFront()
            soundPlayer.stopSound(R.raw.trip010_music_and_soundscape)
            soundPlayer.playSound(R.raw.farm010_razor_sound)

            hide(T.gras_on_ground)
            hide(T.sheep_c_gras)
            hide(T.sheep_b_gras)
            hide(T.sheep_a_gras)
            hide(T.sheepbaby_gras)
            show(T.sheep_c_end).bringToFront()
            show(T.sheep_b_end).bringToFront()
            show(T.sheep_a_end).bringToFront()
            show(T.sheepbaby_end).bringToFront()
            tell(FARM017_G_RAZOR, Runnable { showRealEnding() })
        }, 5000)
    }

    /**
     * Repeats the view changes of onFakeEndClosed, so visibility is unchanged and only the
     * stacking order is applied again. Five seconds later it opens the final page, whose closing
     * calls the finish callback.
     */
    private fun showRealEnding() {
        handler.postDelayed({
            hide(T.elfina_holdsGras)
            hide(T.elfina_holdsGras_overlay)
            show(T.elfina_razor).bringToFront()

            hide(T.gras_on_ground)
            hide(T.sheep_c_gras)
            hide(T.sheep_b_gras)
            hide(T.sheep_a_gras)
            hide(T.sheepbaby_gras)
            show(T.sheep_c_end).bringToFront()
            show(T.sheep_b_end).bringToFront()
            show(T.sheep_a_end).bringToFront()
            show(T.sheepbaby_end).bringToFront()
            tell(FARM017_H_END_END, Runnable {
                onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
            })
        }, 5000)
    }

    private fun onMolePlaced() {
        // Waving loops for as long as the goodbye page is open. Closing the page hides it and
        // plays the leaving animation, which holds its last frame and then calls
        // afterMoleDissappears.
        animMoleWaving!!.playInLoop(666)
        animMoleWaving!!.bringToFront()
        tell(FARM017_C_MOLE_WAVES_GOODBYE, Runnable {
            animMoleWaving!!.hide()
            animMoleLeaving!!.playAndStayAtLastFrame { afterMoleDissappears() }
        })
    }

    private fun afterMoleDissappears() {
        hide(T.sheepbaby_static)
        show(T.sheepbaby).bringToFront()
        // The drag page has no runnable, so closing it does nothing. The scene resumes only when
        // the sheepbaby piece is placed.
        handler.postDelayed({ tell(FARM017_D_DRAG_SHEEP) }, 2000)
    }

    private fun onSheepBabyPlaced() {
        // Replaces sheep A's current pose with the pose holding the baby, then has the girls
        // dismount 3000 ms later.
        hide(T.sheep_a_gaze)
        hide(T.sheep_a_sad)
        hide(T.sheepbaby)
        show(T.sheep_a_sheepbaby).bringToFront()
        handler.postDelayed({ girlsDismountHorse() }, 3000)
    }

    protected fun girlsDismountHorse() {
        hide(T.horse_elfina_rosa)
        show(T.horse_blank).bringToFront()
        show(T.elfina_holdsGras).bringToFront()
        show(T.elfina_holdsGras_overlay).bringToFront()
        show(T.rosa_stands).bringToFront()
        show(T.gras).bringToFront()
        // The gras page also has no runnable, and the next step waits for the gras piece to be
        // dropped.
        handler.postDelayed({ tell(FARM017_E_GRAS) }, 2000)
    }

    /**
     * Each call returns a new receiver, and all of them share the same map. Pages without an
     * entry, such as D and E, are ignored.
     */
    override fun getStoryClosedCallbackReceiver(): OnStoryPageClosedCallback {
        return object : OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: StoryPage) {
                onStoryPageClosedRunnableMap[storyPage]?.run()
            }

        }
    }

    override fun getPuzzleThresholdFactor(): Float = 1.7f

    override fun onPause() {
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    /**
     * Returning true only for gras marks that drop as handled by the plugin, while any other piece
     * gets false.
     */
    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        if (puzzlePiece.name == "gras") {
            puzzlePiece.hide()
            onGrassPlaced()
            return true
        }
        return false
    }

    override fun onClick(v: View) {
        // nothing to do here
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    /**
     * Throws if the key was never registered. The view is returned so callers can chain
     * bringToFront.
     */
    protected fun show(viewKey: T): ImageView {
        val imageView = views[viewKey]!!
        imageView.visibility = View.VISIBLE
        return imageView
    }

    protected fun hide(viewKey: T): ImageView {
        val imageView = views[viewKey]!!
        imageView.visibility = View.INVISIBLE
        return imageView
    }

    override fun onScratchSuccess() {
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    /**
     * Finishing is driven by this plugin through the final page's runnable rather than by the
     * host.
     */
    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun onPuzzleFinished() {
    }

    override fun getOnBackButtonClickedListener(): OnBackButtonClickedListener? {
        return null
    }

    override fun setScratchView(scratchableView: ScratchView) {}
    /**
     * Constant names must equal the image tag names exactly, because onImageViewCreated matches
     * views by name.
     */
    enum class T {
        horse_blank, horse_elfina_rosa,

        mole_hole, mole_static, sheep_a_sad,

        sheep_a_gaze, sheep_a_surprised, sheep_a_sheepbaby, sheep_a_gras, sheep_a_end, sheep_b_start,

        sheep_b_gaze, sheep_b_gras, sheep_b_end,

        sheep_c_start, sheep_c_gaze, sheep_c_gras, sheep_c_end,

        sheepbaby_static, sheepbaby_gras, sheepbaby_end, gras_on_ground, rosa_stands, rosa_end, elfina_holdsGras, elfina_holdsGras_overlay, elfina_razor,

        gras, mole, sheepbaby
    }

    /**
     * Leaves the map untouched, so closing this page runs only an entry that is already stored for
     * it.
     */
    private fun tell(storyPage: StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    /**
     * A second call for the same page before it closes overwrites the earlier runnable, so only
     * the newer one runs.
     */
    protected fun tell(storyPage: StoryPage, runnable: Runnable) {
        narratorLauncher.showNarrator(storyPage)
        // the entry removes itself before running, so it fires only once
        onStoryPageClosedRunnableMap[storyPage] = Runnable {
            onStoryPageClosedRunnableMap.remove(storyPage)
            runnable.run()
        }
    }
}
