/*
 * Shows a single zoomable image. ImagePagerAdapter puts a URL into the arguments, and
 * onViewCreated reads it and loads it fit-centred into the PhotoView through onBindThumbnailImage.
 */
package com.galmebex.helper.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoView
import com.galmebex.R
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.ui.base.BaseFragment

class ImageFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val photoView = requireView().findViewById<PhotoView>(R.id.photo_view)

        /**
         * We are getting imageUrl from arguments using the key.
         */
        val imageUrl = arguments?.getString(IMAGE_URL)

        // fitCenter keeps the whole image inside the view, so zooming starts from the full
        // picture.
        val requestOptions = RequestOptions().fitCenter()
        photoView.onBindThumbnailImage(imageUrl, requestOptions)
    }

    companion object {

        /**
         * The key ImagePagerAdapter writes the URL under.
         */
        const val IMAGE_URL = "image_url"

        /**
         * The default empty Bundle yields a null URL, which is handed to onBindThumbnailImage
         * unchanged.
         */
        fun newInstance(bundle: Bundle = Bundle()): ImageFragment {
            val fragment = ImageFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
