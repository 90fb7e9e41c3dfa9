/*
 * Wires the activity's story-again and menu buttons to one click handler and lets a screen
 * intercept back presses. addButtons and addMenuButton look up the views on the activity, make
 * them visible and return this for chaining. onClick then dispatches by view id, either launching
 * MenuActivity or replaying the narrator. The story button stored by addButtons is the only view
 * that the hide methods act on, so those methods do nothing before addButtons has run.
 */
package net.selvalix.elf.main

import android.graphics.PointF
import android.view.View
import android.view.View.OnClickListener
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import net.selvalix.elf.menuactivity.MenuActivity
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.plugins.MoveAnimation
import net.selvalix.farm.R

/** Controls the menu button and the story button. */
class StageButtonsBoss(private val activity: MetricsActivity) : OnClickListener {
    private var storyButton: View? = null

    private var storyAgainClickListener: OnClickListener? = null

    /**
     * While this is null, back presses are never intercepted.
     */
    private var backButtonInterceptingListener: OnBackButtonClickedListener? = null

    interface OnBackButtonClickedListener {
        fun OnBackButtonClicked(): Boolean;
    }

    fun addButtons(narratorBoss: NarratorBoss?, shouldShowBackButton: Boolean): StageButtonsBoss {
        val buttonImageView = activity.findViewById<ImageView>(R.id.storyAgainButton)
        buttonImageView.setOnClickListener(this)
        buttonImageView.visibility = View.VISIBLE
        this.storyButton = buttonImageView
        // Without a narrator the story button is still shown and clickable, but clicking it does
        // nothing.
        if (narratorBoss != null) {
            this.storyAgainClickListener =
                OnClickListener { view -> narratorBoss.show() }
        }
        return this
    }

    /** Returns true when the interceptor took the back press. */
    fun onBackPressed(): Boolean {
        val backButtonInterceptingListenerLocalRef = backButtonInterceptingListener
        // Returns false when no interceptor is set or when the interceptor returns false.
        return backButtonInterceptingListenerLocalRef?.OnBackButtonClicked() == true
    }

    fun addMenuButton(): StageButtonsBoss {
        val buttonImageView = activity.findViewById<View>(R.id.menuButton)
        buttonImageView.setOnClickListener(this)
        buttonImageView.visibility = View.VISIBLE
        return this
    }

    override fun onClick(v: View) {
        if (v.id == R.id.menuButton) {
            // The cast requires the MetricsActivity to be an AppCompatActivity, and it throws
            // otherwise.
            MenuActivity.launch(activity as AppCompatActivity)
        } else if (v.id == R.id.storyAgainButton) {
            if (storyAgainClickListener != null) {
                storyAgainClickListener!!.onClick(v)
            }
        }
    }

    fun hideBackAndStoryButtons() {
        if (storyButton != null) {
            // Only slides the story button away; its listener and visibility stay as they were,
            // unlike in hideStoryButton.
            MoveAnimation(storyButton!!, PointF(0f, -1.4f), 1400).startWithEaseOut()
        }
    }

    fun setBackButtonInterceptor(onBackButtonClickedListener: OnBackButtonClickedListener?) {
        this.backButtonInterceptingListener = onBackButtonClickedListener
    }



    fun hideStoryButton() {

        if (storyButton != null) {
            storyButton!!.setOnClickListener(null)
            storyButton!!.visibility = View.GONE
        }
    }
}
