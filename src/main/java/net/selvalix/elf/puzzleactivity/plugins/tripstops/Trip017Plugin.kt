/*
 * Runs a scripted storybook scene in which narrator pages and three puzzle placements take turns
 * revealing and hiding layered images. Image views whose file names match an enum constant are
 * captured as they are created and kept hidden until the script shows them. The shared
 * expectedStory field gates progress: onStoryPageClosed acts only on the page it names, then uses
 * the handler to schedule the next image change and narrator page after fixed delays. Placing the
 * flowers, goose_bag and present pieces changes the characters' poses, and closing the final
 * narrator page hands finishing back through the callback.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

import android.os.Handler
import android.view.View
import android.widget.ImageView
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

class Trip017Plugin(
        private val handler: Handler,
        private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
        private val narratorLauncher: NarratorLauncher,
        private val soundPlayer: SoundPlayer
) : PuzzlePlugin, NarratorBoss.OnStoryPageClosedCallback, View.OnClickListener {

    /**
     * Constant names must equal the image file names without extension, because onImageViewCreated
     * matches them by name and show and hide look views up by these constants.
     */
    enum class T {
        trip017_background, hill, the_end, horse, just_horse, ulfred, olfred, elfina, olfred_arm, ulfred_arm, olfred_arm_start, elfina_arm, rosa_flower, rosa_goose, rosa_sees_elfs, rosa_present, rosa_bored, flowers, goose_bag, present, elfina_thumb
    }

    var views: MutableMap<T, ImageView> = mutableMapOf()
    /**
     * Only a closed page equal to this value advances the script; null means no close is awaited,
     * as while the pieces are being placed after TRIP017_D.
     */
    private var expectedStory: NarratorBoss.StoryPage? = null
    override fun getPuzzleThresholdFactor(): Float = 3f
    override fun allowsPuzzlePiecesToBeDragged(): Boolean = true
    override fun getScratchWinPercentage(): Float? = null
    override fun onScratchSuccess() { }
    override fun setScratchView(scratchableView: ScratchView) {}
    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? = null
    override fun controlsFinishing(): Boolean = true
    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback? = this
    override fun onPause() {}
    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean = true
    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean = false
    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {}
    override fun onClick(v: View) {}

    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        // Every constant is compared, so an image whose name matches none is neither tracked nor
        // hidden here, and a repeated name replaces the earlier view in the map.
        for (sceneImage in T.values()) {
            if (sceneImage.name == image.filenameWithoutExtension) {
                views[sceneImage] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun prepareViews() {
        show(T.rosa_bored)
        show(T.trip017_background)
        show(T.hill)
        // Arms the first narrator page; closing it starts the chain in onStoryPageClosed.
        expectedStory = NarratorBoss.StoryPage.TRIP017
        soundPlayer.playSound(R.raw.update)
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        // Each step hides the arm and Rosa image shown by the step before, so the poses only line
        // up when the pieces are placed in the order flowers, goose_bag, present. Any other piece
        // name does nothing.
        when (puzzlePiece.name) {
            "flowers" -> {
                hide(T.elfina_arm)
                hide(T.elfina_thumb)
                show(T.goose_bag)
                show(T.ulfred_arm)
                puzzlePiece.hide()
                hide(T.rosa_sees_elfs)
                show(T.rosa_flower)
            }
            "goose_bag" -> {
                show(T.present)
                hide(T.ulfred_arm)
                hide(T.olfred_arm_start)
                show(T.olfred_arm)
                hide(T.rosa_flower)
                show(T.rosa_goose)
                puzzlePiece.hide()
            }
            "present" -> {
                hide(T.olfred_arm)
                hide(T.rosa_goose)
                show(T.rosa_present)
                puzzlePiece.hide()
                // After 1.4 s the end page is armed as well as shown; without setting
                // expectedStory its close would be ignored.
                handler.postDelayed({
                    expectedStory = NarratorBoss.StoryPage.TRIP017_E
                    narratorLauncher.showNarrator(NarratorBoss.StoryPage.TRIP017_E)
                }, 1400)

            }
        }
    }

    override fun onPuzzleFinished() {
        // Shows TRIP017_E after 2 s without arming expectedStory, so closing it only advances the
        // scene while TRIP017_E is still expected from the present step.
        handler.postDelayed({
            narratorLauncher.showNarrator(NarratorBoss.StoryPage.TRIP017_E)
        }, 2000)
    }

    private fun showSleighByFarm() {
        // Every constant is hidden, so every one needs a captured view or hide throws.
        T.values().forEach {
            hide(it)
        }
        show(T.the_end)
        handler.postDelayed({
            expectedStory = NarratorBoss.StoryPage.TRIP017_F
            narratorLauncher.showNarrator(NarratorBoss.StoryPage.TRIP017_F)
        }, 3000)
    }

    override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
        if (storyPage == expectedStory) {
            // Each closed story page advances the scene to the next step
            when (storyPage) {
                // Example timeline: TRIP017 closes, and 5 s later TRIP017_B appears.
                NarratorBoss.StoryPage.TRIP017 -> {
                    handler.postDelayed({
                        narratorLauncher.showNarrator(NarratorBoss.StoryPage.TRIP017_B)
                        expectedStory = NarratorBoss.StoryPage.TRIP017_B
                    }, 5000)
                }
                // The horse step waits 1 s here plus 3.5 s inside entersTheHorse, so TRIP017_C
                // appears about 4.5 s after B closes; expectedStory is set to C both here and in
                // entersTheHorse.
                NarratorBoss.StoryPage.TRIP017_B -> {
                    handler.postDelayed({
                        entersTheHorse()
                        expectedStory = NarratorBoss.StoryPage.TRIP017_C
                    }, 1000)
                }
                // The wagon party appears after 1 s, startGivingFlowers runs 2 s later and
                // TRIP017_D appears 2 s after that, about 5 s after C closes.
                NarratorBoss.StoryPage.TRIP017_C -> {
                    handler.postDelayed({
                        showTheWagonParty()
                        expectedStory = NarratorBoss.StoryPage.TRIP017_D
                    }, 1000)
                }
                NarratorBoss.StoryPage.TRIP017_D -> {
                    // With expectedStory cleared, only piece placements drive the scene from here.
                    showFlowersInHand()
                    expectedStory = null
                }
                // TRIP017_E can be shown both after the "present" piece and from onPuzzleFinished;
                // expectedStory is cleared at the first close, so a second close of TRIP017_E is
                // ignored and the sleigh step runs once.
                NarratorBoss.StoryPage.TRIP017_E -> {
                    expectedStory = null
                    handler.postDelayed({
                        showSleighByFarm()
                        expectedStory = null
                    }, 3000)
                }
                // Closing the last page hands control back to the host through the callback.
                NarratorBoss.StoryPage.TRIP017_F -> {
                    onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
                }
                else -> {
                    // do nothing
                }
            }
        }
    }

    fun showFlowersInHand() {
        show(T.flowers)
        show(T.elfina_arm)
        // The thumb is raised in its parent's drawing order so it is drawn over the flowers; a
        // missing view throws here.
        views[T.elfina_thumb]!!.apply {
            visibility = View.VISIBLE
            bringToFront()
        }
    }

    fun entersTheHorse() {
        handler.postDelayed({
            show(T.just_horse)
            hide(T.rosa_bored)
            show(T.rosa_sees_elfs)
            expectedStory = NarratorBoss.StoryPage.TRIP017_C
            narratorLauncher.showNarrator(NarratorBoss.StoryPage.TRIP017_C)
        }, 3500)
        // The horse sound starts at once, while the horse image waits 3.5 s.
        soundPlayer.playSound(R.raw.trip010_horse)
    }

    fun startGivingFlowers() {
        handler.postDelayed({
            narratorLauncher.showNarrator(NarratorBoss.StoryPage.TRIP017_D)
        }, 2000)
    }

    private fun showTheWagonParty() {
        hide(T.just_horse)
        show(T.horse)
        show(T.elfina)
        show(T.olfred)
        show(T.olfred_arm_start)
        show(T.ulfred)
        handler.postDelayed({startGivingFlowers()}, 2000)
    }

    /**
     * Returns the view for chaining; a constant with no captured view raises an exception naming
     * the enum class and the constant.
     */
    private fun show(e: T): ImageView {
        val imageView = views[e]
        imageView?.apply {
            visibility = View.VISIBLE
            return this
        } ?: run { throw Exception("No imageView for '${T::class.java.canonicalName}'/'${e.name}'.") }
    }

    /**
     * Same lookup and failure rule as show, but makes the view invisible.
     */
    private fun hide(e: T): ImageView {
        val imageView = views[e]
        imageView?.apply {
            visibility = View.INVISIBLE
            return this
        } ?: run { throw Exception("No imageView for '${T::class.java.canonicalName}'/'${e.name}'.") }
    }
}
