/*
 * Keeps a map from state names to drawables. Callers register each drawable with setImageForState,
 * then switch the shown image with showImageForState, which returns the view for chaining.
 */
package net.selvalix.elf.main

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.appcompat.widget.AppCompatImageView

class StatefulImageView(context: Context) : AppCompatImageView(context) {

    private val drawables: MutableMap<String, Drawable>

    init {
        drawables = LinkedHashMap<String, Drawable>()
    }

    /**
     * An unregistered state throws RuntimeException rather than clearing the current image.
     */
    fun showImageForState(state: String): StatefulImageView {
        val drawingToSet = drawables[state]
                ?: throw RuntimeException("State drawable not found for state '$state'.")
        setImageDrawable(drawingToSet)

        return this
    }

    fun setImageForState(state: String, drawable: SafeBitmapDrawable) {
        drawables[state] = drawable
    }

    /**
     * A name with no stored drawable makes the cast throw.
     */
    fun getDrawableForState(name: String): BitmapDrawable {
        val aBitmapDrawable = drawables[name] as BitmapDrawable
        return aBitmapDrawable
    }
}
