package net.selvalix.farm

import android.view.View

import net.selvalix.common.L

/**
 * Logs that a stage screen starts.
 */
fun tuttiLogStart(stamp: Stamp) {
    L.v("tutti start: ${stamp.screenId.name}/${stamp.episodeId?.name}")
}

/**
 * Gives a stage view an id derived from its stamp and name, so the same view gets the same id on
 * every load. The ids stay in 0x00800000..0x00FFFFFF, clear of resource ids and of the small
 * numbers View.generateViewId hands out; equal names get equal ids.
 */
fun applyViewIdFor(view: View, stamp: Stamp, viewId: String) {
    val key = "${stamp.screenId.name}/${stamp.episodeId?.name}/$viewId"
    // Hash 0x12345678 keeps 0x00345678 and gains 0x00800000: id 0x00B45678. Distinct keys can
    // share an id.
    view.id = 0x00800000 or (key.hashCode() and 0x007FFFFF)
}
