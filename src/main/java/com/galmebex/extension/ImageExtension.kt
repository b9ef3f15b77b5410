package com.galmebex.extension

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Loads [thumbUrl] into this view, showing a tenth-size copy first; [requestOptions] adds the
 * placeholder, error drawable and scaling the caller wants. A null or empty URL shows the error
 * drawable.
 */
fun ImageView.onBindThumbnailImage(thumbUrl: String?, requestOptions: RequestOptions = RequestOptions()) {
    Glide.with(this)
        .load(thumbUrl)
        .thumbnail(0.1f)
        .apply(requestOptions)
        .into(this)
}

@JvmName("bindThumbnailImage")
fun onBindThumbnailImage(imageView: ImageView, url: String?, requestOptions: RequestOptions = RequestOptions()) =
    imageView.onBindThumbnailImage(url, requestOptions)

/**
 * Plain load of [url] (a web address or a file:///android_asset/ one).
 */
fun ImageView.onBindImage(url: String?) {
    Glide.with(this).load(url).into(this)
}

/**
 * Loads [url] as an animated GIF.
 */
fun ImageView.onBindGifImage(url: String?) {
    Glide.with(this).asGif().load(url).into(this)
}

/**
 * Loads the file [assetName] of the app's assets.
 */
fun ImageView.onBindAssetImage(assetName: String) = onBindImage("file:///android_asset/$assetName")

@JvmName("bindAssetImage")
fun onBindAssetImage(imageView: ImageView, assetName: String) = imageView.onBindAssetImage(assetName)

/**
 * Tints the image [selectedColor] while the view is selected, [normalColor] otherwise.
 */
fun ImageView.applyImageColorState(selectedColor: Int, normalColor: Int) {
    ImageViewCompat.setImageTintList(
        this,
        ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(selectedColor, normalColor))
    )
}

/**
 * Tints the image [enabledColor] while the view is enabled, [disabledColor] otherwise.
 */
fun ImageView.applyImageEnableColorState(enabledColor: Int, disabledColor: Int) {
    ImageViewCompat.setImageTintList(
        this,
        ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()), intArrayOf(enabledColor, disabledColor))
    )
}
