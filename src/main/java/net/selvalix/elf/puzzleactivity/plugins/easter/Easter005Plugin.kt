package net.selvalix.elf.puzzleactivity.plugins.easter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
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

/**
 * Plugin for an Easter puzzle: Rosa gets a tripod and a camera placed, turns the handle of the camera, receives the cap
 * and finally the trigger takes a picture with a white flash, after which the Easter picture is launched.
 */
class Easter005Plugin(
    private val handler: Handler,
    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
    private val narratorLauncher: NarratorLauncher,
    private val soundPlayer: SoundPlayer,
    private val easterPictureLauncher: EasterPictureLauncher) : PuzzlePlugin, View.OnClickListener {

    enum class T {
        rosa_start,
        rosa_holds_cam,
        rosa_holds_tripod,
        rosa_shows_handle,
        rosa_wants_cap,
        cam_state1,
        tripod,
        cam,
        cam_cap,
        anim_handle_0001,
        position_highlight,
        trigger_highlight,
        tripod_placed
    }

    var views = EnumMap<T, ImageView>(Easter005Plugin.T::class.java)

    /**
     * Mapping between [NarratorBoss.StoryPage]s and [Runnable]s that will continue the game after the story pages has
     * been closed.
     */
    protected var onStoryPageClosedRunnableMap = EnumMap<NarratorBoss.StoryPage, Runnable>(NarratorBoss.StoryPage::class.java)


    // Current state shown by the camera's state image view; turning the handle advances it up to 5.
    private var camState: Int = 0

    private var kurbel: ViewAndAnimation? = null

    // We store the layout view (which is set to StatefulImageView) for easier access:
    private var cameraStatesView: StatefulImageView? = null

    // Used for an animated fadeout of the flash:
    private var explosionBlendRunnable: Runnable? = null
    private var explosionFadeStarted: Long = 0
    private var foregroundDrawable: ColorDrawable? = null
    private var rootView: FrameLayout? = null

    private var animations: Map<String, ViewAndAnimation>? = null

    override fun prepareViews() {
        show(T.rosa_start)
        show(T.position_highlight)

        camState = 0

        // Requires setAnimations to have been called with a "handle" entry before prepareViews.
        kurbel = this.animations!!["handle"]
        kurbel!!.hide()
        kurbel!!.imageView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    onKurbelTouchStart()
                    return true
                }
                return false
            }
        })

        // hide returns the view, so this both stores it and makes it invisible; the cast requires
        // the cam_state1 view to be a StatefulImageView.
        cameraStatesView = (hide(T.cam_state1)) as StatefulImageView
        cameraStatesView!!.visibility = View.INVISIBLE

        // Runs when the camera building story page closes, moving from the start pose to Rosa
        // holding the tripod.
        onStoryPageClosedRunnableMap.put(NarratorBoss.StoryPage.EASTER005_A_BUILD_CAMERA, object: Runnable {
            override fun run() {
                showRosaWithTripod()
            }
        })

    }

    protected fun onKurbelTouchStart() {
        // Plays the kurbel animation:
        kurbel!!.play()
        // Advance the camera state only after the kurbel has been turned for a while:
        handler.postDelayed(object : Runnable {
            override fun run() {
                afterKurbel()
            }
        }, 700)
    }

    protected fun afterKurbel() {
        // Each turn shows the next camera state, up to state 5:
        if (camState < 5) {
            camState++;
            cameraStatesView!!.showImageForState("cam_state$camState")
            cameraStatesView!!.visibility = View.VISIBLE
        }
        // At the last state the kurbel stops reacting and Rosa asks for the cap:
        if (camState == 5) {
            kurbel!!.imageView.setOnTouchListener(null)
            show(T.cam_cap)
            hide(T.rosa_shows_handle)
            show(T.rosa_wants_cap)
        }
    }

    protected fun showRosaWithTripod() {
        (show(T.tripod))
        hide(T.rosa_start)
        show(T.rosa_holds_tripod)
    }

    override fun setScratchView(scratchableView: ScratchView) {
        // no scratching, no scratch view.
    }

    /**
     * Pieces are matched by name; tripod and cam by literal strings, the cap by the enum
     * constant's name, so those names must match the puzzle pieces exactly.
     */
    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        if (puzzlePiece.name == "tripod") {
            placeTripod();

            // The tripod must be hidden in every case:
            puzzlePiece.hide()
        } else if (puzzlePiece.name == "cam") {
            showTheCam();

            // The puzzle-piece must be hidden in every case:
            puzzlePiece.hide()
        } else if (puzzlePiece.name == T.cam_cap.name) {
            capGiven()
            // The puzzle piece for the cap must be hidden in any case:
            puzzlePiece.hide()
        }
    }

    private fun capGiven() {
        cameraStatesView!!.showImageForState("cam_state6")

        hide(T.rosa_wants_cap)

        // The 3000 ms pause leaves cam_state6 on screen before the trigger appears.
        handler.postDelayed(object: Runnable {
            override fun run() {
                showCamTrigger()
            }
        }, 3000)
    }

    protected fun showCamTrigger() {
        cameraStatesView!!.showImageForState("cam_state7")

        val trigger: ImageView = show(T.trigger_highlight)
        trigger.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                onTriggerClicked()

                // just to make sure this happens only once:
                v!!.setOnClickListener(null)
            }
        })
    }

    protected fun onTriggerClicked() {
        // Triggers a flash, which is a bit complicated:
        startFlash()

        // Blocks leaving the puzzle before the picture is launched.
        easterPictureLauncher.disableEscapeRoutes()
    }

    protected fun startFlash() {
        // Create drawable object
        foregroundDrawable = ColorDrawable(Color.WHITE)
        // Assumes the camera state view sits directly in a FrameLayout; the flash is drawn as that
        // layout's foreground, over all of its children.
        rootView = cameraStatesView!!.parent as FrameLayout
        rootView!!.foreground = foregroundDrawable

        // Remember when we started:
        explosionFadeStarted = System.currentTimeMillis()
        foregroundDrawable!!.alpha = 255

        // The runnable must be assigned before the first animatedFadeBackIn call, which reposts
        // it.
        explosionBlendRunnable = object : Runnable {
            override fun run() {
                animatedFadeBackIn()
            }
        };
        // This will start fading back (because now we use the explosionFadeStarted var being set):
        animatedFadeBackIn()
        // Launches the Easter picture after some time:
        handler.postDelayed(object : Runnable {
            override fun run() {
                easterPictureLauncher.launchEasterPicture()
            }
        }, 5000)
    }

    /**
     * Called once directly and then every 100 ms through explosionBlendRunnable until 5000 ms have
     * passed since explosionFadeStarted, giving about 50 steps.
     */
    protected fun animatedFadeBackIn() {
        // determine la progress:
        var animDuration: Long = 5000
        // Uses wall-clock time, so a late tick still lands on the right alpha instead of drifting
        // with delivery delays.
        val elapsed = System.currentTimeMillis() - explosionFadeStarted
        if (elapsed < animDuration) {
            var progress = elapsed.toFloat() / animDuration
            if (progress < 0) {
                progress = 0.0f;
            }
            if (progress > 1) {
                progress = 1.0f
            }

            // Alpha goes from 255 down to 0 as progress goes 0.0 -> 1.0
            var alpha = (255.0f * (1.0f - progress)).toInt();
            foregroundDrawable!!.alpha = alpha;
            rootView!!.setForeground(foregroundDrawable);

            rootView!!.invalidate();

            // Reposts the runnable to be executed in the future:
            handler.postDelayed(explosionBlendRunnable, 100);
        } else {
            // The else branch is reached only when elapsed is at least 5000 ms, and clearing the
            // foreground there drops the white overlay.
            handler.removeCallbacks(explosionBlendRunnable);

            // The fade is over, so the foreground is no longer needed:
            rootView!!.setForeground(null);
        }
    }

    /**
     * Called when the cam piece was placed.
     */
    private fun showTheCam() {
        // Prepare for the kurbel to be shown:
        (kurbel!!.imageView).visibility = View.VISIBLE

        // the "rotation" of the camera's state image view:
        camState++
        cameraStatesView!!.visibility = View.VISIBLE
        hide(T.tripod_placed)
        hide(T.rosa_holds_cam)
        show(T.rosa_shows_handle)
    }


    private fun placeTripod() {
        show(T.cam)

        hide(T.position_highlight)
        show(T.tripod_placed)

        hide(T.rosa_holds_tripod)

        show(T.rosa_holds_cam)
    }

    /**
     * Views shown on placement stay visible, since the plugin hides and shows them itself.
     */
    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun onClick(v: View) {
        // we do not care
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        return object:NarratorBoss.OnStoryPageClosedCallback {
            override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
                // Pages with no registered runnable are ignored.
                var runnable = onStoryPageClosedRunnableMap.get(storyPage)
                if (runnable != null) {
                    runnable!!.run()
                }
            }
        }
    }

    override fun onPause() {
        // Nothing to do here.
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    private fun show(e: T): ImageView {
        val view = views.get(e)!!
        view.visibility = View.VISIBLE

        return view
    }

    private fun hide(e: T): ImageView {
        val view = views.get(e)!!
        view.visibility = View.INVISIBLE

        return view
    }


    private fun tell(storyPage: NarratorBoss.StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    private fun tell(storyPage: NarratorBoss.StoryPage, runnable: Runnable) {
        narratorLauncher.showNarrator(storyPage)
        // The wrapper removes itself before running, so a second close of the same page finds no
        // entry.
        onStoryPageClosedRunnableMap.put(storyPage, object : Runnable {
            override fun run() {
                // Removes the listener, so that the runnable will be executed ONLY ONCE:
                onStoryPageClosedRunnableMap.remove(storyPage)
                runnable.run()
            }
        })
    }

    private fun showState(item: T, stateString: String) {
        var highlightPieceView = views.get(item) as StatefulImageView?
        highlightPieceView!!.showImageForState(stateString)
        highlightPieceView.visibility = View.VISIBLE
    }

    /**
     * Every view whose tag matches an enum constant's name is stored and starts invisible; images
     * with unknown tags are ignored, and show and hide fail with a null assertion for a constant
     * that never received a view.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for (t in T.values()) {
            val tagOfCurrentImageView = image.nameForTagOfImageView
            if (t.name == tagOfCurrentImageView) {
                views.put(t, imageView)
                imageView.setVisibility(View.INVISIBLE)
            }
        }
    }

    override fun onScratchSuccess() {
        // we do not care
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    /**
     * A threshold factor of 1.0.
     */
    override fun getPuzzleThresholdFactor(): Float? {
        return 1.0f
    }

    /**
     * Returning true means this plugin decides when the puzzle ends, which it does through the
     * Easter picture launch.
     */
    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun onPuzzleFinished() {
        // nothing
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        // Nothing we need to do here.
        return false
    }

    interface EasterPictureLauncher {

        fun disableEscapeRoutes()

        /**
         * Launches the Easter picture.
         */
        fun launchEasterPicture()
    }
}
