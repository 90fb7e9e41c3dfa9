/*
 * Runs a packing puzzle stop: prepareViews shows the open suitcase and five items, and each placed
 * piece is recorded with a sound. When the host calls onPuzzleFinished, the plugin waits 3000 ms,
 * hides the recorded pieces and swaps the open lid for the closed one. Completion is then reported
 * through the callback 2400 ms later. Images are bound to Element entries by file name in
 * onImageViewCreated, which must happen before prepareViews, because show and hide throw when an
 * entry is missing.
 */
package net.selvalix.elf.puzzleactivity.plugins.tripstops

import android.os.Handler
import android.view.View
import android.widget.ImageView
import java.util.ArrayList
import java.util.EnumMap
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

class Trip005Plugin(
        private val handler: Handler,
        private val onPuzzleFinishedCallback: OnPuzzleFinishedCallback,
        private val narratorLauncher: NarratorLauncher,
        private val soundPlayer: SoundPlayer
) : PuzzlePlugin,
        NarratorBoss.OnStoryPageClosedCallback,
        View.OnClickListener {

    /**
     * Images whose file names match no Element are not stored and keep their visibility.
     */
    var views: EnumMap<Element, ImageView> = EnumMap(Element::class.java)

    enum class Element { present, clothes, drill, fishing, phone, suitcase_top_closed, suitcase_top_open }

    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        for (it in Element.values()) {
            if (it.name == image.filenameWithoutExtension) {
                views[it] = imageView
                // Every recognised image starts hidden, including suitcase_top_closed, which stays
                // hidden until closeSuitcase.
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun prepareViews() {
        show(Element.suitcase_top_open)
        show(Element.present)
        show(Element.clothes)
        show(Element.drill)
        show(Element.fishing)
        show(Element.phone)

        soundPlayer.playSound(R.raw.trip005_musik_lower_snore)
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    override fun getOnBackButtonClickedListener(): Nothing? {
        return null
    }

    override fun getScratchWinPercentage(): Nothing? {
        return null
    }

    override fun onClick(v: View) {
    }

    override fun controlsFinishing(): Boolean {
        return true
    }

    override fun onPuzzleFinished() {
        // Two chained delays: 3000 ms here, then 2400 ms in closeSuitcase, so the host is told
        // about 5.4 s after this call.
        handler.postDelayed(
                {
                    closeSuitcase()
                },
                3000)
    }

    protected fun closeSuitcase() {
        // Hides every piece recorded since construction, because nothing in this class clears the
        // list.
        for (puzzlePiece in placedPieces) {
            puzzlePiece.hide()
        }
        soundPlayer.playSound(R.raw.trip005_close_case)
        hide(Element.suitcase_top_open)
        show(Element.suitcase_top_closed)

        handler.postDelayed(
                {
                    onPuzzleFinishedCallback.onPuzzleFinishedByPlugin()
                },
                2400)
    }

    /**
     * Filled by onPiecePlaced in placement order and read only by closeSuitcase.
     */
    private val placedPieces: MutableList<PuzzlePiece> = ArrayList();

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        placedPieces.add(puzzlePiece)
        soundPlayer.playSound(R.raw.trip007_log_placed)
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View): Boolean {
        return false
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
    }

    override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback {
        return this
    }

    private fun show(e: Element): ImageView {
        val v = views[e]
        if (v==null) {
            // Throws with the enum's canonical class name and the element name, so a missing
            // binding for phone names phone in the message.
            throw Exception("No imageView for '${Element::class.java.canonicalName}'/'${e.name}'.")
        }
        else {
            v.visibility = View.VISIBLE
            // Returns the view so a caller could use it further; the calls in this class ignore
            // it.
            return v
        }
    }
    private fun hide(e: Element): ImageView {
        val v = views[e]
        if (v==null) {
            throw Exception("No imageView for '${Element::class.java.canonicalName}'/'${e.name}'.")
        }
        else {
            v.visibility = View.INVISIBLE
            return v
        }
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return true
    }

    override fun getPuzzleThresholdFactor(): Float? {
        return 2f
    }
}
