/*
 * Wraps BitmapDrawable so that any Exception thrown while drawing is printed instead of
 * propagating to the caller.
 */
package net.selvalix.elf.main

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable

class SafeBitmapDrawable(bitmap: Bitmap) : BitmapDrawable(bitmap) {

    override fun draw(canvas: Canvas) {
        try {
            super.draw(canvas)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
