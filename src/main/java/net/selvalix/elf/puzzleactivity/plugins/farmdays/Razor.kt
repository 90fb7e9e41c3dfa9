package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import net.selvalix.common.Rumble
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.farm.R

class Razor(val parent: Farm010Plugin, val vaaRazor: ViewAndAnimation, var wool: Wool) : View.OnTouchListener {

    /**
     * Runs every 333 ms while the razor is held, so each tick passes about a third of a second to
     * the wool parts under it.
     */
    private val repeatingRazorCut = object: Runnable {
        override fun run() {
            cutSomeWool()
            parent.handler.postDelayed(this, 333)
        }
    }

    init {
        vaaRazor.imageView.setOnTouchListener(this)
    }

    private val rumble = Rumble(vaaRazor.imageView.context)

    //replace the wool that the razor cuts
    fun setANewWool(wool: Wool) {
        this.wool = wool
    }

    //cut the wool under the razor
    protected fun cutSomeWool() {
        wool.cutWithRazor(vaaRazor.imageView)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Returning false for a missing view, parent or event lets the touch fall through
        // unhandled.
        if (v == null) return false
        val parentView = v.parent ?: return false

        event ?: return false
        // The parent's screen offset is subtracted from the raw finger position, because the view
        // position is set relative to the parent.
        val coord = IntArray(2)
        (parentView as ViewGroup).getLocationOnScreen(coord)

        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                //center the razor under the finger
                val x = event.rawX.toInt() - coord[0] - v.width / 2
                // Half the razor's width and height are removed so the finger sits at the razor's
                // center.
                val y = event.rawY.toInt() - coord[1] - v.height / 2
                ScreenHelper.setViewPosition(v, x, y)
            }
            MotionEvent.ACTION_DOWN -> {
                //bring the razor to the front
                v.bringToFront()
                // Holding starts the loop; ACTION_UP or a cancelled gesture stops it.
                onRazorStartBeingHeld()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                onRazorStoppedBeingHeld()
            }
        }
        // True is returned for every action so the razor keeps receiving the move and up events of
        // the same gesture.
        return true
    }

    private fun onRazorStartBeingHeld() {
        //play razor animation
        vaaRazor.playInLoop(500)
        parent.soundPlayer.playSound(R.raw.farm010_razor_sound)
        rumble.startRumble()
        //start cutting wool
        parent.handler.post(repeatingRazorCut)
    }

    /**
     * removeCallbacks also drops a tick that is already queued, so no cut happens after release.
     */
    private fun onRazorStoppedBeingHeld() {
        //stop razor animation
        vaaRazor.stop(false)
        parent.soundPlayer.stopSound(R.raw.farm010_razor_sound)
        rumble.stopRumble()
        //stop cutting wool
        parent.handler.removeCallbacks(repeatingRazorCut)
    }

    fun hide() {
        vaaRazor.imageView.visibility = View.GONE
    }

    fun show() {
        vaaRazor.imageView.visibility = View.VISIBLE
        vaaRazor.imageView.bringToFront()//bring the razor to the front
    }

    //bring the razor to the front
    fun bringToFront() {
        vaaRazor.imageView.bringToFront()
    }
}
