/*
 * Runs a scripted farm scene as a puzzle plugin by showing and hiding tagged image views in
 * stages. Each stage advances when a narrator story page closes or a delayed handler callback
 * fires. Progress is tracked by subPage (outside, stable, udder detail) and by expectedStory, and
 * the story-closed callback checks expectedStory before acting. In the detail view, touches on
 * four teat animations are counted as pulls, with a per-teat 400 ms lockout, until the pot is
 * full; that queues the final narrator page and then a return to the stable. prepareViews needs
 * setAnimations and onImageViewCreated to have run first, because it dereferences animations and
 * views with !!.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.os.Handler
import android.view.MotionEvent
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

/** Handles the first chapter, the "milking a cow" activity.
 * The rooster wakes the farm, the elves walk over to the stable and
 * finally the cow gets milked until the pot is full.
 * */
class Farm001Plugin(
    private val handler: Handler,
    private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
    private val narratorLauncher: NarratorLauncher,
    private val soundPlayer: SoundPlayer
)
    : PuzzlePlugin, View.OnClickListener {

    // fields --------------------------------------------------------------------------------------

    private var subPage: SubPage? = null
    /**
     * The only story page whose closing the callback acts on; while it is null, closing any page
     * is ignored.
     */
    private var expectedStory: NarratorBoss.StoryPage? = null
    /**
     * Filled by onImageViewCreated and keyed by the T entry whose name equals the image tag; show
     * and hide throw if an entry is missing.
     */
    var views = mutableMapOf<T, ImageView>()
    /**
     * Looked up by the key "rooster" and by the names of each Teat's teat and milk tags.
     */
    private var animations:Map<String, ViewAndAnimation>? = null
    private var utter: ImageView? = null
    private var milkInPot: StatefulImageView? = null
    /**
     * Counts pulls over all four teats together; onPulled stops it at PULLS_NEEDED_TO_FILL_POT.
     */
    private var timesPulledAtTeat:Int = 0
    private var milkPotOverlay: ImageView? = null
    /**
     * Once true, teat touches are ignored, switchToUtterScreen does nothing and showStableStuff
     * shows the filled pot with the cow and elfina state images.
     */
    var isPotFilledToTheBrim = false
    /**
     * Earliest epoch millisecond at which each teat accepts the next pull.
     */
    var nextAllowedPullTime = EnumMap<Teat, Long>(Teat::class.java)

    /**
     * Entry names must match image tag names exactly, because onImageViewCreated matches by name.
     */
    enum class T {
        farm001_background_house,
        anim_rooster,
        door_light,
        window_light,
        farm001_background_stable,
        milk_in_pot_01,
        cow_start,
        milkpot,
        elfina_start,
        rosa,
        milktank_empty,
        milkpot_overlay,
        bubble,
        farm001_background_detail,
        euter,
        milk1,milk2,milk3,milk4,
        zitze01,zitze02,zitze03,zitze04
    }

    /**
     * Pairs each teat tag with its milk tag; both names also serve as keys into animations.
     */
    enum class Teat(val teat: T, val milk: T) {
        teat1(T.zitze01, T.milk1),
        teat2(T.zitze02, T.milk2),
        teat3(T.zitze03, T.milk3),
        teat4(T.zitze04, T.milk4),
    }

    private enum class SubPage {
        OUTSIDE,
        STABLE,
        UTTER
    }

    companion object {
        private const val PULLS_NEEDED_TO_FILL_POT = 30
    }
    /**
     * Every teat needs an entry, because the touch handler reads it with !!; zero lets the first
     * touch on each teat pass.
     */
    init {
        nextAllowedPullTime[Teat.teat1] = 0L
        nextAllowedPullTime[Teat.teat2] = 0L
        nextAllowedPullTime[Teat.teat3] = 0L
        nextAllowedPullTime[Teat.teat4] = 0L
    }

    // **** PuzzlePlugin overrides ****

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    override fun onPause() {
    }

    /**
     * A matched view starts invisible; if two images carry the same tag, the later view replaces
     * the earlier one in views.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for (t in T.values()) {
            if (t.name == image.nameForTagOfImageView)
            {
                views[t] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun onClick(v: View) {
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {

    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun getPuzzleThresholdFactor(): Float {
        return 1.0f
    }

    /**
     * Resets the scene for a new run; the teat views are set GONE so they take no layout space
     * until the detail view shows them.
     */
    override fun prepareViews() {
        show(T.farm001_background_house)
        show(T.anim_rooster)
        expectedStory = NarratorBoss.StoryPage.FARM001_A_ALL_STILL_SILENT
        for (tA in Teat.values())
        {
            val anim = animations!![tA.teat.name]
            anim!!.imageView.visibility = View.GONE
        }
        utter = views[T.euter]
        subPage = SubPage.OUTSIDE
        timesPulledAtTeat = 0
        // The cast fails with ClassCastException if the milk_in_pot_01 view is not a
        // StatefulImageView.
        milkInPot = views[T.milk_in_pot_01] as StatefulImageView?
        milkPotOverlay = views[T.milkpot_overlay]
        // The overlay is raised above the pot contents now and again after the teat views are
        // stacked in switchToUtterScreen.
        milkPotOverlay!!.bringToFront()
        milkPotOverlay!!.visibility = View.INVISIBLE
        isPotFilledToTheBrim = false
        soundPlayer.playSound(R.raw.farm001_morningbirds)
    }

    /**
     * The chain runs A closes → B shown; B closes → rooster becomes touchable; C (shown later by
     * showLight) closes → elves at door; D closes → go inside; F closes → leave the detail view.
     */
    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        return object: NarratorBoss.OnStoryPageClosedCallback
        {
            override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
                if (storyPage == expectedStory) {
                    if (storyPage == NarratorBoss.StoryPage.FARM001_A_ALL_STILL_SILENT) {
                        narratorLauncher.showNarrator(NarratorBoss.StoryPage.FARM001_B_BEFORE_ROOSTER_ANIM)
                        expectedStory = NarratorBoss.StoryPage.FARM001_B_BEFORE_ROOSTER_ANIM
                    }
                    else if (storyPage == NarratorBoss.StoryPage.FARM001_B_BEFORE_ROOSTER_ANIM) {
                        setRoosterClickListener()
                        expectedStory = NarratorBoss.StoryPage.FARM001_C_ROSALIE_TALKS_TO_ELVES
                    }
                    else if (storyPage == NarratorBoss.StoryPage.FARM001_C_ROSALIE_TALKS_TO_ELVES) {
                        showElvesAtDoor()
                        // Cleared here; showDoorLightAndThenShowRosaliesText sets it to D when
                        // that page is shown.
                        expectedStory = null
                    }
                    else if (storyPage == NarratorBoss.StoryPage.FARM001_D_LET_S_GO_TO_THE_STABLE) {
                        waitAndThenGoInside()
                        expectedStory = null
                    }
                    else if (storyPage == NarratorBoss.StoryPage.FARM001_F_MILKING_DONE) {
                        switchAwayFromUtterScreen()
                        expectedStory = null
                    }
                    else {
                        // Reached only when the page matches expectedStory but has no step of its
                        // own; clearing it ignores further closings.
                        expectedStory = null
                    }
                }
            }
        }
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    /**
     * Swaps the pot for the full-tank image, then reports completion 600 ms later.
     */
    override fun onPuzzleFinished() {
        hide(T.milkpot)
        val v = views[T.milktank_empty]!! as StatefulImageView
        v.showImageForState("milktank_full")
        handler.postDelayed(
                { onPuzzleFinishedCallback.onPuzzleFinishedByPlugin() },
                600
        )
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return object : StageButtonsBoss.OnBackButtonClickedListener
        {
            // Consumes the back press only in the udder detail view, returning to the stable;
            // otherwise returns false.
            override fun OnBackButtonClicked(): Boolean {
                if (subPage == SubPage.UTTER) {
                    switchAwayFromUtterScreen()
                    return true
                }
                return false
            }

        }
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun onScratchSuccess() {

    }

    // implementation ------------------------------------------------------------------------------

    protected fun waitAndThenGoInside()
    {
        // After 3 s, showInsideOfStable(true) also brings up the milking explanation page.
        handler.postDelayed({showInsideOfStable(true)}, 3000)
    }

    protected fun setRoosterClickListener()
    {
        val rA = animations!!["rooster"]
        rA!!.imageView.setOnTouchListener(object :View.OnTouchListener
        {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Removes itself on the first touch event of any action, so the rooster cry starts
                // only once.
                view!!.setOnTouchListener(null)
                startRoosterCry()
                return true
            }
        })
    }

    protected fun showElvesAtDoor()
    {
        val rA = animations!!["rooster"]
        // Stops the looping rooster, turns off the window light and plays stairs; the door light
        // comes 4.4 s later.
        rA!!.stop(false)
        hide(T.window_light)
        soundPlayer.playSound(R.raw.farm001_stairs)
        handler.postDelayed({showDoorLightAndThenShowRosaliesText()}, 4400)
    }

    protected fun showDoorLightAndThenShowRosaliesText()
    {
        show(T.door_light)
        handler.postDelayed({soundPlayer.playSound(R.raw.farm001_moo)}, 2000)
        // Timeline from the door light: moo at 2 s, then page D and the bubble at 5 s; setting
        // expectedStory with it makes closing D lead to waitAndThenGoInside.
        handler.postDelayed(
            {
                narratorLauncher.showNarrator(NarratorBoss.StoryPage.FARM001_D_LET_S_GO_TO_THE_STABLE)
                expectedStory = NarratorBoss.StoryPage.FARM001_D_LET_S_GO_TO_THE_STABLE
                show(T.bubble)
            }, 5000
        )
    }

    protected fun showInsideOfStable(isFirstTimeEntering: Boolean)
    {
        // Guard against a second entry; subPage changes before any view is touched.
        if (subPage != SubPage.STABLE)
        {
            subPage = SubPage.STABLE
            hide(T.bubble)
            hide(T.farm001_background_house)
            hide(T.door_light)
            hide(T.anim_rooster)
            showStableStuff(isFirstTimeEntering)
        }
    }

    /**
     * Used on first entry and on return from the detail view (with false, so no narrator page);
     * each call replaces the cow and udder click listeners.
     */
    fun showStableStuff(isFirstTimeEntering:Boolean)
    {
        show(T.farm001_background_stable)
        show(T.euter)
        show(T.milktank_empty)
        show(T.elfina_start)
        show(T.rosa)
        val vc = show(T.cow_start)
        vc.setOnClickListener { soundPlayer.playSound(R.raw.farm001_moo) }
        if (isPotFilledToTheBrim)
        {
            show(T.milkpot)
            showState(T.cow_start, "cow_happy")
            val ve = views[T.elfina_start]!! as StatefulImageView
            ve.showImageForState("elfina_shows")
        }
        if (isFirstTimeEntering) {
            narratorLauncher.showNarrator(NarratorBoss.StoryPage.FARM001_E_ROSALIE_EXPLAINS_MILKING)
        }
        utter!!.setOnClickListener {
            switchToUtterScreen()
        }
    }


    private fun showState(item: T, stateString:String) {
        val vc = views[item]!! as StatefulImageView
        vc.showImageForState(stateString)
    }

    protected fun switchToUtterScreen()
    {
        // Opens only from the stable and only while the pot is not full.
        if ((subPage == SubPage.STABLE) && !isPotFilledToTheBrim)
        {
            subPage = SubPage.UTTER
            hide(T.farm001_background_stable)
            hide(T.cow_start)
            hide(T.euter)
            hide(T.milktank_empty)
            hide(T.elfina_start)
            hide(T.rosa)
            milkPotOverlay!!.visibility = View.VISIBLE
            show(T.farm001_background_detail)
            // Stops both animations of each teat and stacks the milk view below the teat view, so
            // the teat receives the touches.
            for (tA in Teat.values())
            {
                val anim = animations!![tA.teat.name]!!
                val v = anim.imageView
                anim.stop(false)
                val m = animations!![tA.milk.name]!!
                m.stop(false)
                m.imageView.bringToFront()
                v.visibility = View.VISIBLE
                v.bringToFront()

                // Local copies that the touch listener below captures for this teat.
                val teatAnim = anim
                val milkAnim = m
                val teat = tA

                v.setOnTouchListener(object :View.OnTouchListener
                {
                    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                        // Only ACTION_DOWN counts, and it returns true even when the lockout
                        // rejects the pull.
                        if ((event!!.action == MotionEvent.ACTION_DOWN) && !isPotFilledToTheBrim) {
                            val currentTime = System.currentTimeMillis()
                            val allowedTime = nextAllowedPullTime[teat]

                            // each teat accepts a new pull only 400 ms after the last one
                            if (allowedTime!! < currentTime)
                            {
                                teatAnim.play()
                                milkAnim.play()
                                soundPlayer.playSound(R.raw.farm001_milk)
                                // The lockout is per teat, so pulls on different teats can follow
                                // each other immediately.
                                nextAllowedPullTime[teat] = currentTime + 400
                                onPulled()
                            }

                            return true
                        } else return false
                    }
                })
            }
            // Raised last so the overlay sits above all teat and milk views.
            milkPotOverlay!!.bringToFront()
        }
    }

    /**
     * Steps of the pot image: pulls 1–3 change nothing, 4–11 make the milk visible with state 01,
     * 12–29 show 02, and the 30th shows 03 and marks the pot full. For example, the 12th pull
     * gives 12 > 11 → milk_in_pot_02.
     */
    protected fun onPulled()
    {
        if (timesPulledAtTeat < PULLS_NEEDED_TO_FILL_POT)
        {
            timesPulledAtTeat += 1
        }
        when {
            timesPulledAtTeat >= PULLS_NEEDED_TO_FILL_POT -> {
                milkInPot!!.showImageForState("milk_in_pot_03")
                isPotFilledToTheBrim = true
                onMilkPotFilled()
            }
            timesPulledAtTeat > 11 -> {
                milkInPot!!.showImageForState("milk_in_pot_02")
            }
            timesPulledAtTeat > 3 -> {
                milkInPot!!.visibility = View.VISIBLE
                milkInPot!!.showImageForState("milk_in_pot_01")
            }
        }
    }

    /**
     * Shows page F after 1 s; closing F calls switchAwayFromUtterScreen.
     */
    private fun onMilkPotFilled() {
        handler.postDelayed({
            narratorLauncher.showNarrator(NarratorBoss.StoryPage.FARM001_F_MILKING_DONE)
            expectedStory = NarratorBoss.StoryPage.FARM001_F_MILKING_DONE
        }, 1000)
    }

    protected fun switchAwayFromUtterScreen()
    {
        // Shows the stable before hiding the detail views; once the pot is full, the stable
        // includes the filled pot.
        if (subPage == SubPage.UTTER)
        {
            subPage = SubPage.STABLE
            showStableStuff(false)
            hideUtterStuff()
        }
    }

    private fun hideUtterStuff() {
        hide(T.farm001_background_detail)
        milkPotOverlay!!.visibility = View.INVISIBLE
        for (tA in Teat.values()) {
            val anim = animations!![tA.teat.name]!!
            val v = anim.imageView
            v.visibility = View.GONE
            val m = animations!![tA.milk.name]!!
            m.imageView.visibility = View.GONE
            // Clearing the listeners stops pulls on the hidden teat views until
            // switchToUtterScreen sets new ones.
            v.setOnTouchListener(null)
        }
    }

    /**
     * Timeline: rooster sound and animation, window light after 5 s, then page C 2 s after that.
     */
    protected fun startRoosterCry() {
        soundPlayer.playSound(R.raw.rooster)
        val rA = animations!!["rooster"]!!
        rA.playInLoop(4)
        handler.postDelayed({ showLight() }, 5000)
    }

    protected fun showLight()
    {
        show(T.window_light)
        soundPlayer.playSound(R.raw.lightswitch)
        handler.postDelayed(
            { narratorLauncher.showNarrator(NarratorBoss.StoryPage.FARM001_C_ROSALIE_TALKS_TO_ELVES) },
            2000
        )
    }

    /**
     * INVISIBLE keeps the view's layout space; the view is returned so callers can chain on it,
     * and the exception names the enum class and missing entry.
     */
    private fun hide(e: T): ImageView {
        val vc: ImageView? = views[e]
        if (vc != null) {
            vc.visibility = View.INVISIBLE
            return vc
        }
        else {
            throw Exception("No imageView for '${T::class.java.canonicalName}'/'${e.name}'.")
        }
    }

    /**
     * Mirror of hide; showStableStuff uses the returned cow view to attach its click listener.
     */
    private fun show(e: T): ImageView {
        val vc: ImageView? = views[e]
        if (vc != null) {
            vc.visibility = View.VISIBLE
            return vc
        }
        else {
            throw Exception("No imageView for '${T::class.java.canonicalName}'/'${e.name}'.")
        }
    }


}
