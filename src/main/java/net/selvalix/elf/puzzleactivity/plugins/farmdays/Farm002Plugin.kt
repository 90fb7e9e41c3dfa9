/*
 * Runs one farm puzzle scene that starts dark and is lit by a tap. prepareViews shows the rooster,
 * the dark background, the light switch and six dark chicks. Tapping the switch swaps in the light
 * background, opens a narrator page and reveals the eggs and lit chicks. Each lit chick stands up
 * with its own sound when touched and sits back down with open eyes a second later. Every view
 * must be registered by onImageViewCreated before prepareViews runs, and finishing the puzzle
 * switches the starting character to its happy image and reports to the callback.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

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

class Farm002Plugin(private val handler: Handler, private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback, private val narratorLauncher: NarratorLauncher, private val soundPlayer: SoundPlayer) : PuzzlePlugin, View.OnClickListener {

    /**
     * Each chick is paired with its egg and a raw sound, and two chicks share farm002_chick_a.
     * List order matters, because each chick brought to front in the loops covers the ones before
     * it.
     */
    private val chicks = listOf(ChickenAndEgg(T.chick03_01, T.egg03, handler, R.raw.farm002_chick_a),
            ChickenAndEgg(T.chick02_01, T.egg02, handler, R.raw.farm002_chick_c),
            ChickenAndEgg(T.chick04_01, T.egg04, handler, R.raw.farm002_chick_b),
            ChickenAndEgg(T.chick05_01, T.egg05, handler, R.raw.farm002_chick_d),
            ChickenAndEgg(T.chick06_01, T.egg06, handler, R.raw.farm002_chick_a),
            ChickenAndEgg(T.chick01_01, T.egg01, handler, R.raw.farm002_chick_e))

    /**
     * Constant names must equal image tag names exactly, since onImageViewCreated matches on them.
     */
    enum class T {
        farm002_background_light,
        farm002_background_dark,
        rosa, rooster,
        egg01, egg02, egg03, egg04, egg05, egg06,
        chick01_01, chick02_01, chick03_01, chick04_01, chick05_01, chick06_01,
        olfred_start, olfred_overlay,
        lightswitch
    }

    /**
     * update turns the ordinal into the image suffix: DARK gives _01, SITTING_LIGHT _02,
     * STANDING_UP _03 and EYES_OPEN _04, so chick03_01 with open eyes shows chick03_04.
     */
    enum class ChickenState {
        DARK,
        SITTING_LIGHT,
        STANDING_UP,
        EYES_OPEN
    }

    /**
     * Filled only by onImageViewCreated, and read by show, hide, showState and the chicks.
     */
    var views = mutableMapOf<T, ImageView>()
    private var olfred: ImageView? = null
    private var expectedStory: NarratorBoss.StoryPage? = null
    private lateinit var animations: Map<String, ViewAndAnimation>

    /**
     * A matching view starts hidden, so only what later steps show appears. An image whose name
     * matches no constant is ignored.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        T.values().forEach {
            if (it.name == image.nameForTagOfImageView) {
                views[it] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun prepareViews() {

        show(T.rooster)
        soundPlayer.playSound(R.raw.farm001_morningbirds)

        show(T.farm002_background_dark)

        show(T.lightswitch)
        olfred = views[T.olfred_start]
        // Setting the switch to GONE means it can't be tapped again, so the light-on sequence runs
        // once.
        views[T.lightswitch]!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                view.visibility = View.GONE
                onLightSwitchedOn()
            }
        })

        chicks.forEach {
            // The cast throws if a chick's view is not a StatefulImageView, and setChickImageView
            // fails on a missing one.
            it.setChickImageView(views[it.chick] as StatefulImageView?, views[it.egg])
            it.showDarkChick()
        }
    }

    protected fun onLightSwitchedOn() {
        hide(T.farm002_background_dark)
        show(T.farm002_background_light)
        soundPlayer.playSound(R.raw.lightswitch)
        show(T.olfred_overlay)
        tell(NarratorBoss.StoryPage.FARM002_B_AFTER_LIGHT)
        show(T.rosa)

        olfred!!.visibility = View.VISIBLE

        // Eggs become visible first, then each chick is raised above its egg in list order.
        chicks.forEach {
            show(it.egg)
            it.showLightChick()
        }

        // After the loop these two chicks go above the rest, and the overlay is raised last so it
        // stays above every chick.
        views[T.chick02_01]!!.bringToFront()
        views[T.chick06_01]!!.bringToFront()
        views[T.olfred_overlay]!!.bringToFront()
    }

    /**
     * Being an inner class lets each chick play sounds through the plugin's soundPlayer.
     */
    inner class ChickenAndEgg(val chick: T, val egg: T, private val handler: Handler, private val chickenSound: Int) : View.OnTouchListener {

        fun setChickImageView(chickView: StatefulImageView?, eggView: ImageView?) {
            this.chickView = chickView
            this.eggView = eggView
            // The touch listener is attached while still dark, but onTouch ignores the DARK state.
            chickView!!.setOnTouchListener(this)
        }

        var chickenState = ChickenState.DARK
        private var chickView: StatefulImageView? = null
        private var eggView: ImageView? = null

        // The image state is the chick's name with its "_01" suffix replaced by the state's number.
        private fun update() {
            chickView!!.showImageForState("""${chick.name.replace("_01", "_0${chickenState.ordinal + 1}")}""")
        }

        /**
         * Touches during the next second are ignored because onTouch does not accept STANDING_UP,
         * and raising the egg draws it over the standing chick.
         */
        private fun standUp(v: View) {
            chickenState = ChickenState.STANDING_UP
            soundPlayer.playSound(chickenSound)

            chickView!!.setOnClickListener(null)
            eggView!!.bringToFront()

            // Posted on the shared handler, so sitDown runs about 1000 ms later on that handler's
            // thread.
            handler.postDelayed({ sitDown() }, 1000)
        }

        /**
         * Raising the chick above its egg again and moving to EYES_OPEN makes it touchable once
         * more.
         */
        protected fun sitDown() {
            chickenState = ChickenState.EYES_OPEN
            chickView!!.setOnTouchListener(this)
            chickView!!.bringToFront()
            update()
        }

        /**
         * Only a DARK chick changes, so a second call leaves a lit chick untouched.
         */
        fun showLightChick() {
            if (chickenState == ChickenState.DARK) {
                chickenState = ChickenState.SITTING_LIGHT
                chickView!!.visibility = View.VISIBLE
                chickView!!.bringToFront()
                update()
            }
        }

        /**
         * Forces DARK from any state and shows the _01 image.
         */
        fun showDarkChick() {
            chickView!!.visibility = View.VISIBLE
            chickenState = ChickenState.DARK
            update()
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Only a press on a sitting or open-eyed chick counts, and returning true consumes it.
            // update then shows the _03 standing image.
            if (event.action == MotionEvent.ACTION_DOWN && (chickenState == ChickenState.SITTING_LIGHT || chickenState == ChickenState.EYES_OPEN)) {
                standUp(v)
                update()
                return true
            }

            return false
        }
    }

    override fun onScratchSuccess() {
    }

    override fun onPuzzleFinished() {
        // Reuses the olfred_start view and switches its image state.
        showState(T.olfred_start, "olfred_happy")
        onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
    }

    override fun onPause() {
    }

    override fun onClick(v: View) {
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        soundPlayer.playSound(R.raw.farm003_slide)
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    /**
     * Throws with the enum class name and constant name when no view was registered for the id.
     */
    private fun show(id: T): ImageView {
        val view: ImageView? = views[id]
        if (view == null) {
            throw Exception("No imageView for '${T::class.java.canonicalName}'/'${id.name}'.")
        }
        view!!.visibility = View.VISIBLE
        return view
    }

    private fun hide(id: T): ImageView {
        val view: ImageView? = views[id]
        if (view == null) {
            throw Exception("No imageView for '${T::class.java.canonicalName}'/'${id.name}'.")
        }
        view!!.visibility = View.INVISIBLE
        return view
    }

    private fun tell(storyPage: NarratorBoss.StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    /**
     * Fails if the view is missing or not a StatefulImageView.
     */
    private fun showState(item: T, stateString: String) {
        (views.get(item) as StatefulImageView?)!!.showImageForState(stateString)
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback? {
        return null
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 2.0f
    }
}
