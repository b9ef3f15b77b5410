/*
 * Shows a list of photos as a full-screen, non-cancelable dialog with a swipeable pager. The
 * caller fills a Bundle under the companion keys and passes it to newInstance. onCreate unpacks
 * the start position, the PhotoDetail list and the brand fields, and onViewCreated then wires the
 * toolbar and pager through initView. Each page comes from ImagePagerAdapter, and the toolbar
 * subtitle follows the title of the current photo.
 */
package com.galmebex.helper.gallery

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.galmebex.R
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.ui.base.BaseDialogFragment

class GalleryFragment : BaseDialogFragment() {

    private lateinit var toolbar: Toolbar

    private lateinit var viewPager: ViewPager

    private var selectedPosition = 0

    private var photoDetails: List<PhotoDetail>? = null

    private var brandName: String? = null

    private var brandLogo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing keys fall back to 0 and null; a null photo list later becomes an empty pager
        // through orEmpty.
        arguments?.let {
            selectedPosition = it.getInt(SELECTED_POSITION)
            photoDetails = it.getParcelableArrayList(GALLERY_IMAGES)
            brandName = it.getString(BRAND_NAME)
            brandLogo = it.getString(BRAND_LOGO)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_gallery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // baseActivity!! throws if baseActivity is null when the dialog is built.
        val dialog =
            Dialog(baseActivity!!, R.style.DialogFragment_FullScreen)

        dialog.setCanceledOnTouchOutside(false)
        // Set on the fragment, which applies its own flag to the dialog after this returns.
        isCancelable = false

        dialog.window?.apply {
            // Keeps the keyboard hidden on entry and lets the window resize if it does appear.
            setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
            attributes = attributes.apply { windowAnimations = R.style.DialogAnimation }
        }
        return dialog
    }

    private fun initView(view: View) {
        toolbar = view.findViewById(R.id.gallery_toolbar)
        viewPager = view.findViewById(R.id.view_pager)

        toolbar.setNavigationOnClickListener {
            // Because cancel by back press and by outside touch is turned off in onCreateDialog,
            // this button is the close path the fragment sets up.
            dialog?.dismiss()
        }

        brandLogo = ApiServiceUtil.makeUrl(brandLogo)

        toolbar.title = brandName
        // childFragmentManager makes the page fragments children of this dialog fragment, so they
        // share its lifecycle.
        viewPager.adapter = ImagePagerAdapter(childFragmentManager).apply {
            setPhotoDetails(photoDetails.orEmpty())
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Pages map one-to-one onto photoDetails, so the pager position indexes it directly.
                toolbar.subtitle = photoDetails?.get(position)?.title
            }
        })
        // Set by hand because setCurrentItem below may not fire onPageSelected, for example at
        // position 0. An empty list, or a position outside it, leaves no subtitle.
        toolbar.subtitle = photoDetails?.getOrNull(selectedPosition)?.title
        viewPager.setCurrentItem(selectedPosition, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs after the dialog exists and has its content, so the full-screen size is applied to
        // the live window each time the fragment starts.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    companion object {

        const val SELECTED_POSITION = "selected_position"

        const val GALLERY_IMAGES = "gallery_images"

        /**
         * Same key string GalleryActivity reads for the brand name, so one set of extras can feed
         * either screen.
         */
        const val BRAND_NAME = "brand_name_key"

        const val BRAND_LOGO = "brand_logo_key"

        /**
         * The default empty Bundle gives position 0, no photos and no title.
         */
        fun newInstance(bundle: Bundle = Bundle()): GalleryFragment {
            val fragment = GalleryFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
