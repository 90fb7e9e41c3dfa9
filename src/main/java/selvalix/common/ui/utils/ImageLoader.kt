/*
 * Loads a URL into an ImageView with Glide, showing a red color drawable on error and an optional
 * placeholder resource while loading. Two shorter overloads forward to the full method with no
 * size and with either a placeholder or a request listener.
 */
package selvalix.common.ui.utils

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import selvalix.common.R

class ImageLoader {
    companion object {
        fun loadImage(imageView: ImageView, url: String, placeHolderResourceId: Int?) = loadImage(imageView, url, null,null,null, placeHolderResourceId)
        fun loadImage(imageView: ImageView, url: String, listener: RequestListener<Drawable>?) = loadImage(imageView, url, null, null, listener, null)
        fun loadImage(imageView: ImageView, url: String, width: Int?, height: Int?, listener: RequestListener<Drawable>?, placeHolderResourceId: Int?) {

            imageView.context.apply {
                val errorPlaceHolder = ContextCompat.getColor(this, R.color.red)
                // A null placeholder id is passed to Glide as 0.
                val placeHolder = placeHolderResourceId ?: 0
                 val options = RequestOptions()
                         .error(ColorDrawable(errorPlaceHolder))
                         .placeholder(placeHolder)
                // DiskCacheStrategy.ALL keeps both the downloaded data and the decoded resource on
                // disk.
                options .apply {diskCacheStrategy(DiskCacheStrategy.ALL)}
                // The size is overridden only when both dimensions are given, so a lone width or
                // height is ignored.
                if (width != null && height != null) options.override(width, height)
                Glide.with(this).load(url)
                        .apply(options)
                        .listener(listener)
                        .into(imageView)
            }
        }
    }
}
