/*
 * Shows one offer or company brand image in a fragment, with optional pinch zoom. After
 * newInstance the host sets the image object, zoomEnabled and scaleType before the view is
 * created. onCreateView reads zoomEnabled to decide whether to attach a ScaleGestureDetector, and
 * onViewCreated reads the other two to build the URL and load the picture. Touches on the root
 * view feed the detector, whose listener rescales the ImageView.
 */
package com.galmebex.ui.offer.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.model.company.CompanyBrandImage
import com.galmebex.dao.model.offer.OfferPicture
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.ui.base.BaseFragment

import kotlin.math.max
import kotlin.math.min

class ImageFragment : BaseFragment(), View.OnTouchListener {
    /**
     * Held as Any; only OfferPicture and CompanyBrandImage yield a URL, and any other value leaves
     * url null.
     */
    private var imageDetail: Any? = null
    private lateinit var imgView: ImageView
    private var mScaleGestureDetector: ScaleGestureDetector? = null
    var zoomEnabled = false
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
    private val mScaleFactor = 1.1f
    fun setImageDetail(imageDetail: Any) {
        this.imageDetail = imageDetail
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_image_item_view, container, false)
        imgView = view.findViewById(R.id.img_pic)
        if (zoomEnabled) {
            mScaleGestureDetector =
                ScaleGestureDetector(baseActivity!!, ScaleListener(imgView, mScaleFactor))
            // The listener goes on the root view, so without zoom no touch handler is set at all.
            view.setOnTouchListener(this)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var url: String? = null
        if (imageDetail is OfferPicture) {
            url = ApiServiceUtil.makeUrl((imageDetail as OfferPicture).imagePath)
        } else if (imageDetail is CompanyBrandImage) {
            url = ApiServiceUtil.makeUrl((imageDetail as CompanyBrandImage).imagePath)
        }

        imgView.scaleType = scaleType
        onBindThumbnailImage(imgView, url, RequestOptions())
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        mScaleGestureDetector?.onTouchEvent(event)
        // Returning true consumes every touch on the root view.
        return true
    }

    private inner class ScaleListener(
        private val mImageView: ImageView,
        private var mScaleFactor: Float
    ) :
        ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            // Zoom is clamped between 1x and 5x
            mScaleFactor *= scaleGestureDetector.scaleFactor
            // Starting from 1.1, a pinch reporting 0.8 gives 0.88, which is raised to 1.0, and one
            // reporting 6 gives 6.6, which is cut to 5.0. The running factor is this listener's
            // own copy, so the outer constant stays 1.1.
            mScaleFactor = max(1.0f, min(mScaleFactor, 5.0f))
            mImageView.scaleX = mScaleFactor
            mImageView.scaleY = mScaleFactor
            return true
        }
    }

    companion object {
        fun newInstance(): ImageFragment {
            val fragment = ImageFragment()
            val args = Bundle()
            // The arguments bundle stays empty; the image and display options arrive through
            // setters instead.
            fragment.arguments = args
            return fragment
        }
    }
}
