package com.galmebex.extension

import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils

import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import kotlin.math.min

/**
 * Convert bitmap to rounded dynamic drawable
 */
fun Context.getCircularDrawable(bitmap: Bitmap): RoundedBitmapDrawable {
    // The centre square is cropped to the shorter side. For example, 400x300 becomes 300x300.
    val bitmapMin = min(bitmap.width, bitmap.height)
    val scaledBitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmapMin, bitmapMin)
    val drawable: RoundedBitmapDrawable =
        RoundedBitmapDrawableFactory.create(resources, scaledBitmap)
    drawable.isFilterBitmap = true
    drawable.setAntiAlias(true)
    // Half the side as the corner radius makes the square a circle.
    drawable.cornerRadius = bitmapMin / 2f
    return drawable
}

// Always reports no connection.
fun Context.isNetworkConnected(): Boolean {
    return false
}
