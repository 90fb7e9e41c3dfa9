/*
 * Runs a scratching scene. prepareViews shows the starting characters and the sad horse, makes the
 * scratch view visible and waits for the TRIP013 story page to close. When that page closes,
 * Elfina and Ulfred switch to their working images. When the scratch view reports success, the
 * happy images replace the start and working ones, three stars fade in one after another, the
 * scratch view is hidden and the finish is reported at once. setScratchView and onImageViewCreated
 * must run before prepareViews, which dereferences scratchView and the registered views.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

import android.os.Handler
import android.view.View
import android.widget.ImageView
import java.util.EnumMap
import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.OnPuzzleFinishedCallback
import net.selvalix.elf.puzzleactivity.SoundPlayer
import net.selvalix.elf.puzzleactivity.plugins.MarkerAlphaAnimation
import net.selvalix.elf.puzzleactivity.plugins.NarratorLauncher
import net.selvalix.elf.puzzleactivity.plugins.PuzzlePlugin
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece

class Trip013Plugin(
    private val handler: Handler,
    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
    narratorLauncher: NarratorLauncher,
    soundPlayer: SoundPlayer
) : PuzzlePlugin, NarratorBoss.OnStoryPageClosedCallback, View.OnClickListener {
    /**
     * Set by setScratchView; prepareViews and onMudScrubbedAway assume it is non-null.
     */
    private var scratchView: ScratchView? = null
    /**
     * Filled by onImageViewCreated and keyed by the constant whose name equals the image file
     * name.
     */
    var views = EnumMap<SceneImage, ImageView>(
        SceneImage::class.java
    )
    private var expectedStory: NarratorBoss.StoryPage? = null

    /**
     * Constant names must equal the image file names without extension for onImageViewCreated to
     * register them.
     */
    enum class SceneImage {
        olfred_happy,

        olfred_start,

        elfina_start,

        elfina_working,

        elfina_happy,

        horse_happy,

        horse_sad,

        ulfred_happy,

        ulfred_working,

        star01,

        star02,

        star03
    }

    override fun onImageViewCreated(
        image: Image,
        imageView: ImageView
    ) {
        // Every matching view starts invisible; unmatched images keep their visibility.
        for (sceneImage in SceneImage.entries) {
            if (sceneImage.name == image.filenameWithoutExtension) {
                views[sceneImage] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun prepareViews() {
        show(SceneImage.olfred_start)

        show(SceneImage.elfina_start)

        show(SceneImage.horse_sad)

        // Set here so the first closing of TRIP013 switches the scene to its working images.
        expectedStory = NarratorBoss.StoryPage.TRIP013
        scratchView!!.visibility = View.VISIBLE
    }

    override fun onPuzzleFinished() {
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        if ("wheel0001" == puzzlePiece.name) {
        }
    }

    override fun onScratchSuccess() {
        // Called when the scratch view reports success, presumably once the scratched share
        // reaches getScratchWinPercentage.
        onMudScrubbedAway()
    }

    override fun onClick(v: View) {
    }

    override fun getScratchWinPercentage(): Float? = 0.93f

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        return this
    }

    override fun setScratchView(scratchableView: ScratchView) {
        scratchView = scratchableView
    }

    /**
     * Both start and working images are hidden, because success can come before or after the story
     * closes; hiding an already invisible view changes nothing.
     */
    protected fun onMudScrubbedAway() {
        hide(SceneImage.olfred_start)
        hide(SceneImage.elfina_start)
        hide(SceneImage.ulfred_working)
        hide(SceneImage.elfina_working)
        show(SceneImage.olfred_happy)
        show(SceneImage.ulfred_happy)
        show(SceneImage.elfina_happy)
        hide(SceneImage.horse_sad)
        show(SceneImage.horse_happy)
        val starAnimationViews = arrayOf(
            SceneImage.star01,
            SceneImage.star02,
            SceneImage.star03
        )
        // start the stars one after the other
        var duration: Long = 200
        // Star starts are staggered: delays of 200, 700 and 1200 ms, each animation lasting 500
        // ms, with repetition limit 1.
        for (starView in starAnimationViews) {
            // The !! fails if a star image was never registered.
            val alphaAnimation = MarkerAlphaAnimation(views[starView]!!, handler)
            alphaAnimation.setDuration(500)
            alphaAnimation.setRepetitionLimit(1)
            handler.postDelayed({ alphaAnimation.start() }, duration)
            duration += 500
        }
        scratchView!!.visibility = View.INVISIBLE
        // Reported immediately, while the star animations are still pending on the handler.
        onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
    }

    override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
        // Only the awaited page acts; clearing expectedStory afterwards makes later closings do
        // nothing.
        if (storyPage == expectedStory) {
            when (storyPage) {
                NarratorBoss.StoryPage.TRIP013 -> onStoryHidden()
                else -> {
                    // do nothing
                }
            }
            expectedStory = null
        }
    }

    private fun onStoryHidden() {
        hide(SceneImage.elfina_start)
        show(SceneImage.elfina_working)
        show(SceneImage.ulfred_working)
    }

    override fun onPieceDropped(
        puzzlePiece: PuzzlePiece,
        v: View
    ): Boolean {
        return false
    }

    private fun show(element: SceneImage) {
        // The !! throws NullPointerException if the image was never registered through
        // onImageViewCreated.
        val view = views[element]!!
        view.visibility = View.VISIBLE
    }

    private fun hide(element: SceneImage) {
        val view = views[element]!!
        view.visibility = View.INVISIBLE
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? = null

    override fun controlsFinishing(): Boolean {
        // Completion is reported by this class itself, through onPuzzleFinishedByPlugin in
        // onMudScrubbedAway.
        return true
    }

    override fun onPause() {
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 1f
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return true
    }
}
