/*
 * Drives an activity's success overlay. It finds the container, title and continue button, hides
 * the container at once and wires the button to the given listener. Both show methods run the same
 * MoveAnimation. The sharing variant first makes the container visible and swaps in the sharing
 * text and a share button image.
 */
package net.selvalix.elf.narrator

import android.graphics.PointF
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import net.selvalix.elf.puzzleactivity.plugins.MoveAnimation
import net.selvalix.farm.R

class SuccessFrameBoss(activity: AppCompatActivity, private val listener: ()->Unit) {
    private val successContainer: View
    private val textView: TextView
    private val successClickToExitView: ImageView

    init {
        // The activity's layout with these ids must already be set when this object is built.
        successContainer = activity.findViewById(R.id.successContainer)
        successContainer.visibility = View.INVISIBLE

        textView = activity.findViewById(R.id.successTitleTextView)
        successClickToExitView = activity.findViewById(R.id.continueButton)
        successClickToExitView.setOnClickListener { listener() }
    }

    fun showSuccessFrame() {
        startMoveInAnimation()
    }

    private fun startMoveInAnimation() {
        MoveAnimation(successContainer, PointF(0.0f, 1.0f), 1400)
            .startReversedWithEaseOut()
    }

    fun showSuccessFrameForSharing() {
        successContainer.visibility = View.VISIBLE
        textView.setText(R.string.sharing__share_now)
        textView.setCompoundDrawables(null,null,null,null)
        successClickToExitView.setImageResource(R.drawable.share_button)
        startMoveInAnimation()
    }
}
