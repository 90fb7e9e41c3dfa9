/*
 * Extension shortcut that loads a URL into this ImageView with no placeholder.
 */
package selvalix.common.ui.utils

import android.widget.ImageView

fun ImageView.loadImage(url: String) {
    ImageLoader.loadImage(this, url, placeHolderResourceId = null)
}
