/*
 * Runs a puzzle stop with four doors and a chest. Tapping a door swaps its closed and open images
 * and plays a sound, and once four different doors have been opened, the key image is centred on
 * the door just opened. When the host reports that the piece named "key" has been placed, the
 * chest opens and the finish callback fires after 700 ms. Views are bound by image file name in
 * onImageViewCreated, which must run before prepareViews attaches listeners and resets the door
 * state.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

import android.os.Handler
import android.view.View
import android.widget.ImageView
import java.util.EnumMap
import java.util.EnumSet
import net.selvalix.elf.main.ScreenHelper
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

class Trip004Plugin(
        private val handler: Handler,
        private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
        narratorLauncher: NarratorLauncher?,
        private val soundPlayer: SoundPlayer
) : PuzzlePlugin,
        NarratorBoss.OnStoryPageClosedCallback,
        View.OnClickListener {

    /**
     * Filled only by onImageViewCreated; show, hide and the listener setup use !! on it, so a
     * missing entry throws a null-pointer error.
     */
    var views: EnumMap<Element, ImageView> = EnumMap(Element::class.java)
    private var expectedStoryTrigger: NarratorBoss.StoryPage? = null

    enum class Element { chest_open, chest_closed, key, door_01_close, door_02_close, door_03_close, door_04_close, door_01_open, door_02_open, door_03_open, door_04_open }
    /**
     * Null until prepareViews runs. Being a set, reopening a door already counted does not raise
     * its size, and closing a door never removes it.
     */
    private var openedDoors: MutableSet<Door>? = null
    /**
     * Once true, later door openings no longer move the key.
     */
    private var keyShownYet = false

    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for (it in Element.values()) {
            if (it.name == image.filenameWithoutExtension) {
                views[it] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun prepareViews() {
        show(Element.door_01_close)
        show(Element.door_02_close)
        show(Element.door_03_close)
        show(Element.door_04_close)
        setClickListeners()
        show(Element.chest_closed)

        this.expectedStoryTrigger = NarratorBoss.StoryPage.TRIP004
        // Reset here so that each prepareViews starts a fresh round; for example, opening the same
        // door twice still counts as one.
        openedDoors = EnumSet.noneOf(Door::class.java)
        keyShownYet = false

        soundPlayer.playSound(R.raw.trip004_musik_snore)
    }

    private fun setClickListeners() {
        setClickListeners(Door.d1)
        setClickListeners(Door.d2)
        setClickListeners(Door.d3)
        setClickListeners(Door.d4)
    }

    private fun setClickListeners(door: Door) {
        // Each door has two views, and tapping one shows the other, so a door can be toggled any
        // number of times.
        views[door.closedDoor]!!.setOnClickListener { onDoorOpened(door, it) }
        views[door.openedDoor]!!.setOnClickListener { onDoorClosed(door) }
    }

    fun onDoorOpened(door: Door, theDoorThatWasOpened: View) {
        openedDoors!!.add(door)
        // The key appears at the door that completes the set of four opened doors.
        if (!keyShownYet) {
            if (openedDoors!!.size == 4) {
                showKeyAtDoorLocation(theDoorThatWasOpened)
            }
        }
        hide(door.closedDoor)
        show(door.openedDoor)
        if (door==Door.d1 || door==Door.d3) {
            soundPlayer.playSound(R.raw.trip004_open1)
        }
        else {
            soundPlayer.playSound(R.raw.trip004_open2)
        }
    }

    private fun showKeyAtDoorLocation(theDoorThatWasOpened: View) {
        keyShownYet = true
        val keyView = views[Element.key]!!
        // Centres the key on the door using layout positions: a door at left 100 with width 200
        // and a key 50 wide gives x = 100 + 100 - 25 = 175.
        val x = theDoorThatWasOpened.left + theDoorThatWasOpened.width/2 - keyView.width/2
        val y = theDoorThatWasOpened.top + theDoorThatWasOpened.height/2 - keyView.height/2

        ScreenHelper.setViewPosition(keyView, x, y)
        keyView.visibility = View.VISIBLE
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun getOnBackButtonClickedListener(): StageButtonsBoss.OnBackButtonClickedListener? {
        return null
    }

    override fun getScratchWinPercentage(): Float? {
        return null
    }

    override fun onClick(v: View) {
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun onPuzzleFinished() {
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        // Placements of other pieces are ignored; only the key opens the chest.
        if (puzzlePiece.name == "key") {
            onOpenedChest()
        }
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
    }

    private fun onOpenedChest() {
        hide(Element.key)
        soundPlayer.playSound(R.raw.trip004_open_chest)
        hide(Element.chest_closed)
        show(Element.chest_open)

        // The 700 ms delay leaves the open chest on screen with its sound before the host is told;
        // this callback is how the plugin reports completion, in line with controlsFinishing
        // returning true.
        handler.postDelayed({ onPuzzleFinishedCallback.onPuzzleFinishedByPlugin() }, 700)
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
    }

    override fun onPause() {
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun onScratchSuccess() {
    }

    override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
        if (storyPage == expectedStoryTrigger) {
            when (storyPage) {
                else -> {
                }
            }
        }
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        return this
    }

    private fun show(e: Element) {
        val v = views[e]!!
        v.visibility = View.VISIBLE
    }
    private fun hide(e: Element) {
        val v = views[e]!!
        v.visibility = View.INVISIBLE
    }

    protected fun onDoorClosed(door: Door) {
        // Only the images and sound change here; the door stays in openedDoors, so closing it does
        // not undo progress toward the key.
        show(door.closedDoor)
        hide(door.openedDoor)
        if (door==Door.d1 || door==Door.d3) {
            soundPlayer.playSound(R.raw.trip004_close1)
        }
        else {
            soundPlayer.playSound(R.raw.trip004_close2)
        }
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return true
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 3.0f
    }
}
