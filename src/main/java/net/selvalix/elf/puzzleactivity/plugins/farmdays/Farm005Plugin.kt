/*
 * Drives a farm puzzle stage by turning prepared scene images on and off, playing sounds and
 * opening narrator pages in a fixed order. Images registered through onImageViewCreated start
 * hidden, and prepareViews then shows the characters, the weeds and the sack. Placing a piece only
 * refreshes the sack. When the puzzle is done, delayed handler posts swap the scene and open page
 * C. Each later page close, filtered through expectedStory, moves the chain on through C, the crow
 * and D until the host is told the puzzle is finished.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.os.Handler
import android.view.View
import android.widget.ImageView

import java.util.EnumMap

import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.main.StatefulImageView
import net.selvalix.elf.narrator.NarratorBoss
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

class Farm005Plugin(private val handler: Handler, private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback, private val narratorLauncher: NarratorLauncher, private val soundPlayer: SoundPlayer) : PuzzlePlugin, View.OnClickListener {

    /**
     * Filled only by onImageViewCreated and keyed by the enum constant whose name equals the image
     * tag. show and hide throw through !! if a constant was never registered.
     */
    var views: EnumMap<T, ImageView> = EnumMap(T::class.java)
    private var animations: Map<String, ViewAndAnimation>? = null
    /**
     * The one page whose close is acted on, and closes of any other page are ignored. Opening page
     * B after A leaves this at A, so closing B does nothing by itself.
     */
    private var expectedStory : NarratorBoss.StoryPage? = null

    enum class T {
        crows,
        elfina,
        olfred,
        rosa_start_sad,
        ulfred,
        weeds,
        all_happy,
        weed01,
        weed02,
        weed03,
        weed04,
        weed05,
        weed06,
        weed07,
        sack_back,
        sack_front
    }

    override fun prepareViews() {
        show(T.rosa_start_sad)
        show(T.olfred)
        show(T.elfina)
        show(T.ulfred)

        show(T.weeds)
        
        soundPlayer.playSound(R.raw.farm005_field_bg)

        show(T.weed01)
        show(T.weed02)
        show(T.weed03)
        show(T.weed04)
        show(T.weed05)
        show(T.weed06)
        show(T.weed07)
        
        show(T.sack_back)
        show(T.sack_front)
        
        expectedStory = StoryPage.FARM005_A_ROSALIE_IS_SAD
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        // Raising the sack front after every placement keeps it drawn over the piece that was just
        // placed.
        val sackFront = show(T.sack_front)
        sackFront.bringToFront()
        soundPlayer.playSound(R.raw.farm005_throwout)
    }

    override fun onPuzzleFinished() {
        hide(T.weeds)
        // At 2000 ms the four characters are hidden, and at 5000 ms all_happy replaces them and
        // page C opens. Both delays count from this call, so there is a 3000 ms gap between the
        // two steps.
        handler.postDelayed( {
            hide(T.rosa_start_sad)
            hide(T.olfred)
            hide(T.elfina)
            hide(T.ulfred)
            hide(T.weeds)
        }, 2000)
        handler.postDelayed( {
            show(T.all_happy)
            tell(StoryPage.FARM005_C_SOWING)
            expectedStory = StoryPage.FARM005_C_SOWING
        }, 5000)
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback? {
        return object : NarratorBoss.OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: StoryPage) {
                // Page A leads to B, and C leads to the crow after a delay. D hands control back
                // through onPuzzleFinishedByPlugin, which is the only place in this plugin that
                // reports the end.
                if (storyPage == expectedStory) {
                    if (storyPage == StoryPage.FARM005_A_ROSALIE_IS_SAD) {
                        tell(StoryPage.FARM005_B_ELVES_PULL_WEEDS)
                    } else if (storyPage == StoryPage.FARM005_C_SOWING) {
                        showCrow()
                    } else if (storyPage == StoryPage.FARM005_D_CROW) {
                        onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
                    }
                }
            }
        }
    }

    protected fun showCrow() {
        // expectedStory moves to D only when the crow appears, 2000 ms after page C closes. A
        // close in between is still matched against C.
        handler.postDelayed( {
            show(T.crows)
            soundPlayer.playSound(R.raw.farm005_crow)
            tell(StoryPage.FARM005_D_CROW)
            expectedStory = StoryPage.FARM005_D_CROW
        }, 2000)
    }

    override fun onScratchSuccess() {
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    override fun onClick(v: View) {
    }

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

    private fun showState(item: T, stateString: String) {
        val view = views[item] as StatefulImageView
        view.showImageForState(stateString)
        view.visibility = View.VISIBLE
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        // Every constant is compared with the tag, and enum names differ, so an image is stored
        // under at most one key. Images whose tag matches no constant are neither stored nor
        // hidden.
        for (t in T.values()) {
            if (t.name == image.nameForTagOfImageView) {
                views[t] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 2.0f
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun onPause() {
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

}
