/*
 * Hooks into a Glide request to resize the target ImageView once the drawable is ready. Both
 * callbacks return false, so Glide still sets the image, or the error drawable, itself.
 */
package com.norrefen.livemall.util

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Keeps the image's aspect ratio: once it is loaded, the view's height follows its width.
 */
class GlideRequestListener(private val imageView: ImageView) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean) = false

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?,
                                 dataSource: DataSource, isFirstResource: Boolean): Boolean {
        val width = imageView.width
        // Skipped when the view has no width yet (not laid out) or the drawable reports no
        // intrinsic width, which also avoids dividing by zero.
        if (width > 0 && resource.intrinsicWidth > 0) {
            imageView.layoutParams = imageView.layoutParams.apply {
                // Integer math that truncates: a 1080-wide view and an 800x600 image give
                // 1080*600/800 = 810.
                height = width * resource.intrinsicHeight / resource.intrinsicWidth
            }
        }
        return false
    }
}
