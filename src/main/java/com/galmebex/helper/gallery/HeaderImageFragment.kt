/*
 * Shows one PhotoDetail as a page image. HeaderImagePagerAdapter stores the whole object under
 * PHOTO_DETAILS, and onViewCreated reads it back and loads imageUrl through onBindThumbnailImage,
 * choosing between an inset and a full-bleed look by the stretch flag.
 */
package com.galmebex.helper.gallery

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.ui.base.BaseFragment

class HeaderImageFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_header_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageView = requireView().findViewById<AppCompatImageView>(R.id.image_view)


        val photoDetail = arguments?.getParcelable<PhotoDetail>(PHOTO_DETAILS)

        val imageUrl = photoDetail?.imageUrl
        Log.d("Header Image", "####Image URL -> ${imageUrl}")
        // Only an explicit false takes the inset branch; stretch true, or a missing PhotoDetail
        // (null is not equal to false), falls through to centre-crop.
        if (photoDetail?.stretch == false) {
            // The cast requires image_view to sit in a ConstraintLayout; any other parent throws
            // ClassCastException.
            val layoutParams = imageView.layoutParams as ConstraintLayout.LayoutParams
            val margin = resources.getDimensionPixelSize(R.dimen.activity_hm_x_lg)
            layoutParams.setMargins(margin, margin, margin, margin)
            // Assigning layoutParams again requests a new layout, so the margins take effect.
            imageView.layoutParams = layoutParams

            // Glide's fitCenter transforms the bitmap itself; the view's scale type is set to the
            // same mode so the two agree.
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            val requestOptions = RequestOptions().fitCenter()
            imageView.onBindThumbnailImage(imageUrl, requestOptions)
        } else {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            val requestOptions = RequestOptions().centerCrop()
            imageView.onBindThumbnailImage(imageUrl, requestOptions)
        }
    }
    companion object {
        const val PHOTO_DETAILS = "photo_details"

        fun newInstance(bundle: Bundle = Bundle()): HeaderImageFragment {
            val fragment = HeaderImageFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
