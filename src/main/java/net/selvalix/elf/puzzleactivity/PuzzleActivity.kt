/*
 * Runs one episode's puzzle screen, where pieces are dragged onto targets or a layer is scratched
 * free. onCreate loads the episode from DoorsTable, records that it was opened and builds the
 * screen helper, narrator, stage buttons and a plugin chosen per episode, in that order. Each
 * onResume frees the old bitmaps and rebuilds every view from the episode's SVG. Touches go to
 * scratch handling or drag handling, and a piece dropped near its target is placed. Once every
 * piece is placed, the finish runs here or in the plugin and stores completion. One Handler
 * carries all delayed steps and is cleared on pause and on fade-out.
 */
package net.selvalix.elf.puzzleactivity

import android.graphics.PointF
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import net.selvalix.ads.InterstitialActivity
import net.selvalix.common.Rumble
import net.selvalix.common.VU
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.main.Settings
import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.menuactivity.MenuActivity
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.plugins.NarratorLauncher
import net.selvalix.elf.puzzleactivity.plugins.NullPlugin
import net.selvalix.elf.puzzleactivity.plugins.PuzzlePlugin
import net.selvalix.elf.puzzleactivity.plugins.easter.Easter002Plugin
import net.selvalix.elf.puzzleactivity.plugins.easter.Easter003Plugin
import net.selvalix.elf.puzzleactivity.plugins.easter.Easter005Plugin
import net.selvalix.elf.puzzleactivity.plugins.farmdays.Farm001Plugin
import net.selvalix.elf.puzzleactivity.plugins.farmdays.Farm002Plugin
import net.selvalix.elf.puzzleactivity.plugins.farmdays.Farm003Plugin
import net.selvalix.elf.puzzleactivity.plugins.farmdays.Farm004Plugin
import net.selvalix.elf.puzzleactivity.plugins.farmdays.Farm005Plugin
import net.selvalix.elf.puzzleactivity.plugins.farmdays.Farm006Plugin
import net.selvalix.elf.puzzleactivity.plugins.farmdays.Farm007Plugin
import net.selvalix.elf.puzzleactivity.plugins.farmdays.Farm008Plugin
import net.selvalix.elf.puzzleactivity.plugins.farmdays.Farm009Plugin
import net.selvalix.elf.puzzleactivity.plugins.farmdays.Farm010Plugin
import net.selvalix.elf.puzzleactivity.plugins.farmdays.Farm011Plugin
import net.selvalix.elf.puzzleactivity.plugins.farmdays.Farm012Plugin
import net.selvalix.elf.puzzleactivity.plugins.farmdays.Farm013Plugin
import net.selvalix.elf.puzzleactivity.plugins.farmdays.Farm014Plugin
import net.selvalix.elf.puzzleactivity.plugins.farmdays.Farm015Plugin
import net.selvalix.elf.puzzleactivity.plugins.farmdays.Farm016Plugin
import net.selvalix.elf.puzzleactivity.plugins.farmdays.Farm017Plugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip000aPlugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip000bPlugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip001Plugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip002Plugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip003Plugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip004Plugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip005Plugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip006Plugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip007Plugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip008Plugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip009Plugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip010Plugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip011Plugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip012Plugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip013Plugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip014Plugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip015Plugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip016Plugin
import net.selvalix.elf.puzzleactivity.plugins.tripstops.Trip017Plugin
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.farm.R
import net.selvalix.farm.ScreenId
import net.selvalix.farm.Stamp
import net.selvalix.farm.barnyardactivity.BarnyardActivity
import net.selvalix.farm.bedroomactivity.BedroomActivity
import net.selvalix.farm.bedroomactivity.Episode
import net.selvalix.farm.easteractivity.EasterActivity
import net.selvalix.farm.easterphoto.EasterPhotoActivity
import net.selvalix.farm.journeyactivity.JourneyActivity
import net.selvalix.farm.updateactivity.UpdateActivity

/**
 * An activity that lets you play a puzzle.
 *
 */
class PuzzleActivity : DayActivity(), View.OnTouchListener, OnPuzzleFinishedCallback, NarratorLauncher {

    /**
     * Taken from screenHelper in onCreate; drag math subtracts its on-screen position, and it
     * becomes the touch target when a scratchable layer exists.
     */
    private var rootView: FrameLayout? = null
    /**
     * Filled from the parser on every view rebuild; completion is judged over its values.
     */
    private var pieces: Map<String, PuzzlePiece>? = null
    private var episodeId: Episode.Id? = null
    /**
     * Chosen once in onCreate by setupPuzzlePlugin; any episode without its own plugin gets
     * NullPlugin.
     */
    private var plugin: PuzzlePlugin? = null
    private var soundHelper: SoundHelper? = null
    private var stageButtonsBoss: StageButtonsBoss? = null
    private var narratorBoss: NarratorBoss? = null

    private var rumble: Rumble? = null
    /**
     * Zero until onResume scales the stage-pixel constant to screen pixels; drops are compared
     * against it.
     */
    private var puzzleIsAtRightToPlaceThreshhold: Float = 0.toFloat()
    /**
     * Holds the last ScratchView created; while it is visible it takes every touch routed through
     * onTouch.
     */
    private var scratchableView: ScratchView? = null
    /**
     * Makes a scratch win fire only once; scratch touches are refused after it turns true.
     */
    private var successfullyUncovered: Boolean = false
    private lateinit var screenHelper: ScreenHelper
    /**
     * Set in generateViews and recycled when the fade-out ends, so views must be generated before
     * a fade-out completes.
     */
    private var animations: Map<String, ViewAndAnimation>? = null
    /**
     * Set true only by the EASTER005 launcher; while true, back presses do nothing.
     */
    private var isLockedBecauseItsTheEasterCameraScreen = false
    private var episode: Episode? = null

    private var episodesTable: DoorsTable? = null
    private var showOnCompletionImages: List<Image>? = null
    /**
     * Cleared and refilled on each rebuild so that views from an earlier resume are not revealed
     * at completion.
     */
    private var imageViewsToShowWhenPuzzleIsCompleted = ArrayList<ImageView>()
    private var imageViewsToHideWhenPuzzleIsCompleted = ArrayList<ImageView>()
    /**
     * Released before each new sound and in onPause.
     */
    private var mediaPlayerForSounds: MediaPlayer? = null
    /**
     * Passed to the plugins as well; removeCallbacksAndMessages(null) drops every pending runnable
     * on it, including any the plugins posted.
     */
    private val handler = android.os.Handler()

    /**
     * Gives the narrator's page id, paragraph index and opening text, or the n/a text when no
     * narrator exists yet.
     */
    val currentStoryPage: String
        get() = this.narratorBoss?.let {
                "storyPageInfo: [${it.pageId}/${it.currentParagraphIndex}] --> ${it.getStartOfCurrentText()}"
        } ?: "storyPageInfo:n/a"

    /**
     * Container for the images that are to be shown or hidden when a certain
     * puzzle piece was placed.
     */
    data class PieceImages(
            val imagesToShowWhenPieceWasPlaced: MutableList<Image>,
            val imagesToHideWhenPieceWasPlaced: MutableList<Image>)

    /**
     * Receives a callback once the success frame has been hidden.
     */
    interface AfterSuccessReceiver {
        fun afterSuccessFrameHidden()
    }

    /**
     * Throws when doorId is null or the episode is missing from the table, so the screen never
     * runs without an episode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val id = doorId ?: throw Exception("no episode ID.")
        episodeId = id
        isLockedBecauseItsTheEasterCameraScreen = false

        val dTable = DoorsTable(applicationContext)
        this.episodesTable = dTable

        val e = dTable.getEpisodes()[id]
            ?: throw Exception("no episode..")

        MetricsActivity.logEventWithOneParam(MetricsActivity.Event.EPISODE, "episodeScreenOpened", id.name)
        MetricsActivity.logScreenView("Episode/${id.name}")

        // An UNTOUCHED episode becomes OPENED and is stored before the first-open event is logged;
        // COMPLETED and other states are only logged.
        when {
            e.stateIs(Episode.State.UNTOUCHED) -> {
                e.state = Episode.State.OPENED
                dTable.update(e)
                onEpisodeOpenedTheFirstTime()
            }
            e.stateIs(Episode.State.COMPLETED) -> MetricsActivity.logEventWithOneParam(MetricsActivity.Event.EPISODE,
                    "episodeScreenOpenedAfterDoneAlready", id.name)
            else -> MetricsActivity.logEventWithOneParam(MetricsActivity.Event.EPISODE,
                    "episodeScreenOpenedAfterOpenedButNotDoneAlready", id.name)
        }

        val stamp = Stamp(ScreenId.Puzzle, id)
        screenHelper = ScreenHelper(this, id, stamp)
        rootView = screenHelper.rootView
        val storyPage = id.storyPage
        // The continue button in the narrator box leads to onContinueButtonClicked, which ends the
        // screen.
        narratorBoss = NarratorBoss(this, storyPage
        ) { this.onContinueButtonClicked() }
        stageButtonsBoss = StageButtonsBoss(this).apply {
            addButtons(narratorBoss!!, true)
        }
        rumble = Rumble(applicationContext)
        isBackButtonLocked = false
        soundHelper = SoundHelper(applicationContext)
        // The plugin comes last because its setup wires callbacks into the narrator and stage
        // buttons, so both must already exist.
        plugin = setupPuzzlePlugin(handler, soundHelper!!, narratorBoss!!, stageButtonsBoss!!, screenHelper)

        episode = e
    }

    private fun onEpisodeOpenedTheFirstTime() {
        MetricsActivity.logEventWithOneParam(MetricsActivity.Event.EPISODE, "episodeScreenFirstOpened", episodeId!!.name)
    }

    private fun setupPuzzlePlugin(
            handler: Handler,
            soundHelper: SoundHelper,
            narratorBoss: NarratorBoss,
            stageButtonsBoss: StageButtonsBoss,
            screenHelper: ScreenHelper): PuzzlePlugin {

        // The constructor arguments differ per plugin; the activity itself is passed as the
        // callback objects it implements.
        return when (episodeId) {
            Episode.Id.TRIP000 -> Trip000aPlugin(handler, this, this, soundHelper, this)
            Episode.Id.TRIP000B -> Trip000bPlugin(handler, this, this, soundHelper)
            Episode.Id.TRIP001 -> Trip001Plugin(handler, this, this, soundHelper)
            Episode.Id.TRIP002 -> Trip002Plugin(handler, this, this, soundHelper)
            Episode.Id.TRIP003 -> Trip003Plugin(handler, this, this, soundHelper)
            Episode.Id.TRIP004 -> Trip004Plugin(handler, this, this, soundHelper)
            Episode.Id.TRIP005 -> Trip005Plugin(handler, this, this, soundHelper)
            Episode.Id.TRIP006 -> Trip006Plugin(handler, this, this, soundHelper)
            Episode.Id.TRIP007 -> Trip007Plugin(handler, this, this, soundHelper)
            Episode.Id.TRIP008 -> Trip008Plugin(handler, this, this, soundHelper)
            Episode.Id.TRIP009 -> Trip009Plugin(handler, this, this, soundHelper)
            Episode.Id.TRIP010 -> Trip010Plugin(handler, this, this, soundHelper)
            Episode.Id.TRIP011 -> Trip011Plugin(this, this, soundHelper)
            Episode.Id.TRIP012 -> Trip012Plugin(handler, this, this, soundHelper)
            Episode.Id.TRIP013 -> Trip013Plugin(handler, this, this, soundHelper)
            Episode.Id.TRIP014 -> Trip014Plugin(handler, this, this, soundHelper)
            Episode.Id.TRIP015 -> Trip015Plugin(handler, this, this, soundHelper)
            Episode.Id.TRIP016 -> Trip016Plugin(this, this, soundHelper)
            Episode.Id.TRIP017 -> Trip017Plugin(handler, this, this, soundHelper)

            Episode.Id.FARM001 -> Farm001Plugin(handler, this, this, soundHelper)
            Episode.Id.FARM002 -> Farm002Plugin(handler, this, this, soundHelper)
            Episode.Id.FARM003 -> Farm003Plugin(handler, this, this, soundHelper)
            Episode.Id.FARM004 -> Farm004Plugin(handler, this, this, soundHelper)
            Episode.Id.FARM005 -> Farm005Plugin(handler, this, this, soundHelper)
            Episode.Id.FARM006 -> Farm006Plugin(handler, this, this, soundHelper)
            Episode.Id.FARM007 -> Farm007Plugin(handler, this, this, soundHelper)
            Episode.Id.FARM008 -> Farm008Plugin(handler, this, this, soundHelper)
            Episode.Id.FARM009 -> Farm009Plugin(handler, this, soundHelper)
            Episode.Id.FARM010 -> Farm010Plugin(this, this, soundHelper)
            Episode.Id.FARM011 -> Farm011Plugin(handler, this, this, soundHelper)
            Episode.Id.FARM012 -> Farm012Plugin(handler, this, this, soundHelper)
            Episode.Id.FARM013 -> Farm013Plugin(handler, this, this, soundHelper)
            Episode.Id.FARM014 -> Farm014Plugin(handler, this, this, soundHelper, screenHelper)
            Episode.Id.FARM015 -> Farm015Plugin(handler, this, this, soundHelper)
            Episode.Id.FARM016 -> Farm016Plugin(handler, this, this, soundHelper)
            Episode.Id.FARM017 -> Farm017Plugin(handler, this, this, soundHelper)

            Episode.Id.EASTER002 -> Easter002Plugin(handler, this, this, soundHelper)
            Episode.Id.EASTER003 -> Easter003Plugin(handler, this, this, soundHelper)
            // Completion is stored and launchAd cleared before fading out, so launchNextActivity
            // skips the ad branch and reaches the EASTER005 branch.
            Episode.Id.EASTER005 -> {
                val launcher: Easter005Plugin.EasterPictureLauncher = object : Easter005Plugin.EasterPictureLauncher {
                    override fun launchEasterPicture() {
                        setCompletedStateAndStoreIt()
                        launchAd = false
                        startFadingOut()
                    }

                    override fun disableEscapeRoutes() {
                        // Hiding the buttons alone leaves the hardware back key, so the lock flag
                        // is set too.
                        stageButtonsBoss.hideBackAndStoryButtons()
                        isLockedBecauseItsTheEasterCameraScreen = true
                    }
                }
                Easter005Plugin(handler, this, this, soundHelper, launcher)
            }

            else -> NullPlugin()
        }.also {
            // Runs for every plugin, NullPlugin included, so the narrator and back button always
            // have the plugin's receivers.
            narratorBoss.setClosedCallbackReceiver(it.getStoryClosedCallbackReceiver())
            stageButtonsBoss.setBackButtonInterceptor(it.getOnBackButtonClickedListener())
        }
    }

    private fun generateViews(scaleFactor: Float) {
        // The order matters: the layer views need the plugin, the piece views need pieces set, and
        // the placement images need the PieceImages from the piece step.
        val parser: PuzzleSvgFileParser = PuzzleSvgFileParser(this.applicationContext, scaleFactor, doorId!!.svgFilename)
        this.createImageViewsUnrelatedToSinglePieces(parser)
        this.pieces = parser.pieces
        val imagesWhosePieceWasToBeHiddenOrShown = this.createPuzzlePieces()
        this.createPreAndPostPlacementImageViews(imagesWhosePieceWasToBeHiddenOrShown)
        val views = screenHelper.getAnimatedViews()
        // Animations are handed over before prepareViews, so the plugin can use them while
        // preparing.
        plugin!!.setAnimations(views)
        animations = views
        plugin!!.prepareViews()
        screenHelper.fadeInStage()
        // Asks for a collection after the bitmaps of the rebuild have been loaded.
        System.gc()
    }

    /**
     * When creating views, space needs to be reserved for an additional "scratchable"
     * view, unique to this SVG-based puzzle. This method will create and add a child view
     * for that.
     */
    fun generateScratchableView(rootView: FrameLayout?, layersParser: PuzzleSvgFileParser) {
        // With several scratchables, each is handed to the plugin, but only the last is kept in
        // scratchableView. Scratch handling starts only once a view is made visible.
        for (scratchable in layersParser.getScratchables()) {
            val view = ScratchView(rootView!!.context, scratchable, episodeId!!.sceneRootDir, screenHelper.bitmapLoader!!, screenHelper.scaleFactor, screenHelper.stageShift)
            view.addToRoot(rootView)
            view.setVisibility(View.INVISIBLE)
            plugin!!.setScratchView(view)
            scratchableView = view
            successfullyUncovered = false
            // The same listener serves the piece views; onTouch tells the two apart by the scratch
            // view's visibility and the view's tag.
            rootView.setOnTouchListener(this)
        }
    }

    /**
     * A SVG file can define a puzzle by layering multiple images onto one another. This
     * method adds ImageViews to the root view for all layers of an image excluding
     * puzzle pieces themselves. These are added in order, lowest layer first.
     */
    fun createImageViewsUnrelatedToSinglePieces(layersParser: PuzzleSvgFileParser) {
        // Collect the images to show or hide once the puzzle is completed.
        showOnCompletionImages = layersParser.getLayerImages(PuzzleSvgFileParser.PuzzleLayers.show_on_completion)
        // Stacking order is background, show-on-completion (hidden), hide-on-completion (shown),
        // scratch view, foreground, then overlay. The plugin is told only about background,
        // foreground and overlay views. Throws if no plugin was set up.
        val hideOnCompletionImages = layersParser.getLayerImages(PuzzleSvgFileParser.PuzzleLayers.hide_on_completion)
        imageViewsToShowWhenPuzzleIsCompleted.clear()
        imageViewsToHideWhenPuzzleIsCompleted.clear()
        val currentPlugin = plugin ?: throw Exception ("plugin was null")
        val helper = screenHelper

        for (image in layersParser.getLayerImages(PuzzleSvgFileParser.PuzzleLayers.background)) {
            currentPlugin.onImageViewCreated(image, helper.addImageView(image))
        }
        // Copied into a local so the null check holds for the loop.
        val showOnCompletionImages = this.showOnCompletionImages
        if (showOnCompletionImages != null) {
            for (image in showOnCompletionImages) {
                val view = helper.addImageView(image)
                view.visibility = View.INVISIBLE
                imageViewsToShowWhenPuzzleIsCompleted.add(view)
            }
        } else {
            throw Exception ("showOnCompletionImages was null")
        }
        for (image in hideOnCompletionImages) {
            val view = helper.addImageView(image)
            view.visibility = View.VISIBLE
            imageViewsToHideWhenPuzzleIsCompleted.add(view)
        }
        generateScratchableView(rootView, layersParser)
        for (image in layersParser.getLayerImages(PuzzleSvgFileParser.PuzzleLayers.foreground)) {
            currentPlugin.onImageViewCreated(image, helper.addImageView(image))
        }
        for (image in layersParser.getLayerImages(PuzzleSvgFileParser.PuzzleLayers.overlay)) {
            val view = helper.addImageView(image)
            view.bringToFront()
            currentPlugin.onImageViewCreated(image, view)
        }
    }

    /**
     * Every puzzle piece gets converted by this method to a child view of the root view.
     * In addition to puzzle pieces, a SVG file can define additional images that are to
     * be shown (or hidden) when a certain puzzle piece is placed. Those are returned in
     * a collection.
     */
    fun createPuzzlePieces(): PieceImages {
        // Each piece view is tagged with its piece, and drag handling recognises pieces by that
        // tag. Sorting uses Image's own ordering and sets the order in which the placement images
        // are added next.
        val pieces = this.pieces!!.values
        val imagesWithViews = PieceImages(ArrayList(), ArrayList())
        for (puzzlePiece in pieces) {
            val image = puzzlePiece.asImage()
            val view = screenHelper.addImageView(image)
            val imageToDrawWhileHeld = puzzlePiece.imageToDrawWhileHeld
            if (imageToDrawWhileHeld != null) {
                // Only pieces with a held image get a drawable; the others keep theirs unchanged
                // while dragged.
                puzzlePiece.drawableToShowWhileHeld = screenHelper.createDrawable(imageToDrawWhileHeld)
            }
            plugin!!.onImageViewCreated(image, view)

            // Make the view touchable, and let it represent the puzzle piece.
            view.setOnTouchListener(this)
            view.tag = puzzlePiece
            puzzlePiece.imageViewForPuzzlePiece = view

            // Collect the images to show or hide once this piece was placed.
            val s = puzzlePiece.imageToShowWhenPieceWasPlaced

            if (null != s) {
                imagesWithViews.imagesToShowWhenPieceWasPlaced.add(s)
                // The back link tells the next step which piece should own the view made for this
                // image.
                s.puzzlePiece = puzzlePiece
            }

            val h = puzzlePiece.imageToHideWhenPieceWasPlaced
            if (null != h) {
                imagesWithViews.imagesToHideWhenPieceWasPlaced.add(h)
                h.puzzlePiece = puzzlePiece
            }
        }
        imagesWithViews.imagesToShowWhenPieceWasPlaced.sort()
        imagesWithViews.imagesToHideWhenPieceWasPlaced.sort()

        return imagesWithViews
    }

    /**
     * Given the images that need to be shown or hidden if a puzzle piece was placed,
     * this will add a view for each of those images (the ones to show initially invisible)
     * and attach it to the puzzle piece that is referenced in each [Image].
     */
    fun createPreAndPostPlacementImageViews(pieceImages: PieceImages) {
        // For every image whose piece was to be hidden once it was placed, let's
        // draw it:
        for (image in pieceImages.imagesToHideWhenPieceWasPlaced) {
            // Views to hide start visible and views to show start invisible. After linking, the
            // image's piece reference is cleared, so only the piece holds the view; an image with
            // no piece gets a view that no piece controls.
            val view = screenHelper.addImageView(image)
            image.puzzlePiece?.let {
                piece -> piece.imageViewToHideWhenPieceWasPlaced = view
                image.puzzlePiece = null
            }

        }

        // For every image whose piece was to be shown once it was placed,
        // let's create the matching images.
        for (image in pieceImages.imagesToShowWhenPieceWasPlaced) {
            val view = screenHelper.addImageView(image)
            view.visibility = View.INVISIBLE
            image.puzzlePiece?.let {
                piece -> piece.imageViewToShowWhenPieceWasPlaced = view
                image.puzzlePiece = null
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val clock = LoadingTimeClock("puzzleLoading", episodeId!!.name)
        // A pause without a stop leaves the old views in place; they go before the rebuild.
        screenHelper.freeAllBitmaps()
        screenHelper.onResume()
        // Example: a scale factor of 1.5 makes a threshold of T stage pixels 1.5T screen pixels.
        puzzleIsAtRightToPlaceThreshhold = PUZZLEPIECE_FINAL_PLACEMENT_THRESHOLD_IN_STAGEPIXELS * screenHelper.scaleFactor
        // The narrator opens on resume only while the puzzle is unfinished, at the episode's first
        // page, because the rebuilt scene and plugin start over.
        if (!puzzleWasFinished) {
            narratorBoss!!.showForPuzzle(episodeId!!.storyPage)
        }
        this.generateViews(screenHelper.scaleFactor)
        screenHelper.fadeInStage()
        clock.stopAndTrack()
        // Only DREAM02 and DREAM05 start with a sound.
        startInitialSound()
        VU.hideSoftwareButtons(this)
    }

    private fun startInitialSound() {
        // Needs episode, which is assigned at the end of onCreate.
        when (episode!!.id) {
            Episode.Id.DREAM02, Episode.Id.DREAM05 -> soundHelper?.let { it.playSound(R.raw.cookies_glocken) }
            else -> {}
        }
    }

    override fun onStop() {
        // Frees bitmaps when the screen is no longer visible; onResume builds them again.
        screenHelper.freeAllBitmaps()
        super.onStop()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // A visible scratch view takes touches from any view, including piece views.
        scratchableView?.let {
            if (it.visibility == View.VISIBLE) {
                return this.onScratchableTouch(v, event)
            }
        }
        // Returning false when dragging is not allowed leaves the event unhandled.
        return if (plugin!!.allowsPuzzlePiecesToBeDragged()) {
                this.onPuzzleDefaultTouchEvent(v, event)
            } else false
    }

    private fun onPuzzleDefaultTouchEvent(v: View, event: MotionEvent): Boolean {
        // Pieces removed on placement have a null tag, so they fall through and return false.
        if (v.tag != null && v.tag is PuzzlePiece) {
            val piece = v.tag as PuzzlePiece
            val loc = intArrayOf(0, 0)
            // Raw coordinates are on screen, so the root's screen offset is subtracted to get root
            // coordinates.
            rootView!!.getLocationOnScreen(loc)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.bringToFront()
                    piece.onPuzzleDown()
                }

                MotionEvent.ACTION_UP -> {
                    onPuzzleDropped(v, event, loc)
                    piece.onPuzzleUp()
                }

                MotionEvent.ACTION_MOVE -> {
                    val x = event.rawX.toInt() - loc[0] - v.width / 2
                    // Half the view size is subtracted so the piece is centred under the finger;
                    // raw x 500, root at 100, width 80 gives x = 360.
                    val y = event.rawY.toInt() - loc[1] - v.height / 2
                    ScreenHelper.setViewPosition(v, x, y)
                }
            }
            // Returning true for every action on a piece keeps the rest of the gesture coming to
            // this view.
            return true
        }

        return false
    }

    /**
     * Scratch coordinates are event.x and event.y, relative to the touched view rather than to the
     * screen.
     */
    private fun onScratchableTouch(v: View, event: MotionEvent): Boolean {
        if (successfullyUncovered) {
            return false
        }

        if (event.action == MotionEvent.ACTION_DOWN) {
            scratchableView!!.onTouchDown(event.x, event.y)
            return true
        }

        if (event.action == MotionEvent.ACTION_MOVE) {
            scratchableView!!.drawEventOnParentView(event.x, event.y)
            return true
        }

        if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
            // Completion is checked only when a stroke ends, not on every move.
            checkForCompletion()
            return true
        }

        return false
    }

    fun checkForCompletion() {
        // The elvis binds before the comparison, so the plugin's percentage is used when present,
        // otherwise the default; at 62 scratched against a plugin value of 50, the win fires.
        if (!successfullyUncovered && scratchableView!!.getScratchedPercentage() > this.plugin!!.getScratchWinPercentage() ?: PERCENTAGE_TO_SCRATCH_FREE_TO_WIN) {
            successfullyUncovered = true
            plugin!!.onScratchSuccess()
        }
    }

    private fun onPuzzleDropped(v: View, event: MotionEvent, loc: IntArray) {
        val piece = v.tag as PuzzlePiece
        // A plugin returning true has handled the drop itself, and snapping and completion are
        // skipped.
        if (this.plugin!!.onPieceDropped(piece, v)) {
            return
        }

        val x = event.rawX.toInt() - loc[0] - v.width / 2
        val y = event.rawY.toInt() - loc[1] - v.height / 2
        // Example: target (300,200) and drop at (310,190) give a distance of about 14.1; with a
        // threshold of 20 and factor 1 the piece is placed.
        val diff = PointF.length(piece.to!!.position.x.toFloat() - x, piece.to!!.position.y.toFloat() - y)
        if (diff < puzzleIsAtRightToPlaceThreshhold * (this.plugin!!.getPuzzleThresholdFactor() ?: 1f)) {
            onPiecePlaced(v, piece)
            // Completion is checked only after a successful placement, so a missed drop never
            // finishes the puzzle.
            if (areAllPuzzlePiecesCorrectlyPlaced()) {
                when {
                    // A plugin that controls finishing handles the end itself; it can return
                    // through onPuzzleFinishedByPlugin.
                    plugin!!.controlsFinishing() -> plugin!!.onPuzzleFinished()
                    else -> onPuzzleFinished()
                }
            }
        }
    }

    fun onPiecePlaced(v: View, puzzlePiece: PuzzlePiece) {
        // A placement is signalled through Rumble.
        rumble!!.cannonFire()
        val imageViewToShow = puzzlePiece.imageViewToShowWhenPieceWasPlaced
        // With a replacement image, the dragged view is hidden and removed from its parent, and
        // its tag is cleared. Without one, the view is snapped to its target and can no longer be
        // dragged.
        if (imageViewToShow != null) {
            imageViewToShow.visibility = View.VISIBLE
            v.visibility = View.GONE
            v.tag = null
            val viewGroup = v.parent as ViewGroup?
            viewGroup?.removeView(v)
        } else {
            screenHelper.setViewPositionWithShift(v, puzzlePiece.to!!.position.x, puzzlePiece.to!!.position.y)
            v.setOnTouchListener(null)
        }
        puzzlePiece.imageViewToHideWhenPieceWasPlaced?.let { it.visibility = View.GONE }
        // Set before the plugin is told, so the plugin and the completion check both see the piece
        // as placed.
        puzzlePiece.isSuccessFullyPlaced = true
        plugin!!.onPiecePlaced(puzzlePiece)
    }

    private fun onPuzzleFinished() {
        MetricsActivity.logEventWithOneParam(MetricsActivity.Event.EPISODE, "episodeCompleted", episodeId!!.name)
        // Timeline from here: success frame at 2000 ms, success sound at 2100 ms, then at 3000 ms
        // the completion images show and the back and story buttons hide.
        handler.postDelayed({
            for (imageViewToShow in imageViewsToShowWhenPuzzleIsCompleted) {
                imageViewToShow.visibility = View.VISIBLE
            }
            for (piece in this.pieces!!.values) {
                piece.imageViewToShowWhenPieceWasPlaced?.let {
                    // Placement images are hidden at the end only when the plugin asks for it.
                    if (plugin!!.shouldFinallyHideImagesShownOnPlacement()) {
                        it.visibility = View.INVISIBLE
                    }
                }
            }
        }, 3000)

        // Hide-on-completion views vanish at once, before the delayed reveal.
        for (v in imageViewsToHideWhenPuzzleIsCompleted) {
            v.visibility = View.INVISIBLE
        }

        setCompletedStateAndStoreIt()
        playSoundsOnPuzzleFinishing()

        scheduleSuccessDialog(2000)
    }

    override fun onPause() {
        // Pending finishing steps are dropped here, so a pause during the delays cancels them.
        mediaPlayerForSounds?.release()
        soundHelper?.let {
            it.release()
        }
        handler.removeCallbacksAndMessages(null)
        plugin?.onPause()
        super.onPause()
    }

    private fun playSoundsOnPuzzleFinishing() {
        // Only DREAM02 and DREAM05 have a finishing sound; 0 means none.
        val resId = when (episodeId) {
            Episode.Id.DREAM02 -> R.raw.present
            Episode.Id.DREAM05 -> R.raw.rooster
            else -> 0
        }

        if (resId > 0) {
            // The previous player is released before a new one replaces it.
            mediaPlayerForSounds?.release()
            mediaPlayerForSounds = MediaPlayer.create(this, resId)
            mediaPlayerForSounds?.let {
                it.start()
                it.isLooping = false
            }
        }
    }

    fun setCompletedStateAndStoreIt() {
        // Called both from the normal finish and from the EASTER005 launcher; the table row is
        // updated only when the episode is loaded.
        puzzleWasFinished = true
        episode?.let {
            it.state = Episode.State.COMPLETED
            episodesTable?.update(it)
        }
    }

    /**
     * Schedules the success sound, the success frame and the hiding of the back and
     * story buttons.
     * @param delay - Delay for when the "well done" popup shall be shown in milliseconds.
     */
    fun scheduleSuccessDialog(delay: Long) {
        // The success sound has a fixed 2100 ms delay whatever delay is passed, while the buttons
        // hide 1000 ms after the frame.
        handler.postDelayed({
            soundHelper?.let { it.playSound(R.raw.success) }
        }, 2100)
        handler.postDelayed({
            narratorBoss!!.showSuccessFrame()
        }, delay)
        handler.postDelayed({
            stageButtonsBoss!!.hideBackAndStoryButtons()
        }, delay + 1000)
    }

    /**
     * An empty piece map counts as all placed.
     */
    private fun areAllPuzzlePiecesCorrectlyPlaced(): Boolean = pieces!!.values.all { piece -> piece.isSuccessFullyPlaced }

    override fun startFadingOut() {
        // Clearing pending runnables first keeps delayed success steps from running during the
        // fade.
        handler.removeCallbacksAndMessages(null)
        super.startFadingOut()

        screenHelper.fadeOutStage {
            // Animations are recycled only after the stage has faded, and then the next screen is
            // launched.
            for (viewAndAnimation in animations!!.values) {
                viewAndAnimation.recycle()
            }
            launchNextActivity()
        }
    }

    private fun launchNextActivity() {
        val playedInMillis = System.currentTimeMillis() - timeOfWhenAppWasResumed
        val id = this.episodeId ?: throw Exception ("episodeId was null")
        when {
            // The first matching branch wins. For example, FARM017 left unfinished after 20000 ms
            // goes to UpdateActivity, since 20000 > 17000. If no branch matches, no activity is
            // launched.
            id == Episode.Id.TRIP000 && puzzleWasFinished -> ReloadActivity.launch(this)
            id == Episode.Id.FARM017 && (puzzleWasFinished || playedInMillis > 17000) -> UpdateActivity.launch(this)
            launchAd -> InterstitialActivity.launch(this, id)
            id == Episode.Id.EASTER005 -> EasterPhotoActivity.launch(this)
            id.parent === Episode.DoorParent.bedroom -> BedroomActivity.launch(this)
            id.parent === Episode.DoorParent.journey -> JourneyActivity.launch(this)
            id.parent === Episode.DoorParent.barnyard -> BarnyardActivity.launch(this)
            id.parent === Episode.DoorParent.easter -> EasterActivity.launch(this)
        }
    }

    override fun onPuzzleFinishedByPlugin() {
        when {
            // TRIP000 fades out straight away, without storing completion or showing the success
            // frame, and launchNextActivity then sends it to ReloadActivity.
            episodeId === Episode.Id.TRIP000 -> {
                puzzleWasFinished = true
                this.startFadingOut()
            }
            else -> {
                this.onPuzzleFinished()
            }
        }
    }

    /**
     * This allows controllers to trigger a story page being visible manually. It may
     * be hidden again by invoking [that other method][NarratorLauncher.hideStoryPage].
     * @param storyPage - the page to show.
     */
    override fun showNarrator(storyPage: NarratorBoss.StoryPage) {
        // Delegates to the narrator; the page replaces whatever the narrator showed.
        narratorBoss!!.showForPuzzle(storyPage)
    }

    /** Triggered when the continue button in the narrator box is tapped. */
    fun onContinueButtonClicked() {
        // The interstitial is tried only when the rating screen was not launched; the fade-out
        // happens in both cases.
        if (!maybeSendUserToRatingScreen()) {
            this.maybeSendUserToInterstitial()
        }
        this.startFadingOut()
    }

    override fun onBackPressed() {
        // The lock overrides every other back handling, including the plugin's interceptor.
        if (isLockedBecauseItsTheEasterCameraScreen) {
            return
        }
        // The plugin's back interceptor, set through the stage buttons, may take the press.
        if (stageButtonsBoss?.onBackPressed() == true) return

        // The rating screen may be launched, and the default back handling still runs after it.
        maybeSendUserToRatingScreen()
        super.onBackPressed()
    }

    private fun maybeSendUserToRatingScreen(): Boolean {
        // The check is that TRIP009 is not UNTOUCHED, so merely opening it counts. The table must
        // contain TRIP009.
        val didUserFinishFirstGame = this.episodeId == Episode.Id.TRIP009
                || episodesTable!!.getEpisodes()[Episode.Id.TRIP009]!!.stateIs(Episode.State.UNTOUCHED)
                .not()

        if (!didUserFinishFirstGame) {
            return false
        }
        // Once the stored flag is set, the rating screen is never offered again from here.
        if (Settings(applicationContext).flag_userWasForwardedToRateScreen) {
            return false
        }

        // Returning true tells onContinueButtonClicked that the user was sent to the rating
        // screen.
        wasUserSentToAd = true
        MenuActivity.launchAndShowRatingMessage(this)
        return true
    }

    /** Hides the story page of the narrator. */
    override fun hideStoryPage() {
        // Delegates to the narrator.
        narratorBoss!!.hideStoryPage()
    }
}
