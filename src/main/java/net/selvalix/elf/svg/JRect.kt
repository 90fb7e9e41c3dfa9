/*
 * A named, coloured rectangle with its position and size kept as Points.
 */
package net.selvalix.elf.svg

import android.graphics.Point
import android.graphics.Rect

class JRect (
    val id: String,
    x: Int,
    y: Int,
    w: Int,
    h: Int,
    @JvmField val color: Int)
{
    @JvmField
    val position: Point = Point(x, y)
    @JvmField
    val size: Point = Point(w, h)

    /**
     * The size is turned into right and bottom edges, so x=10 and w=5 give left 10 and right 15.
     */
    fun getRect(): Rect {
        with(position)
            { return Rect(x, y, x + size.x, y + size.y) }
    }
}
