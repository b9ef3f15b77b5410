/*
 * Shows one page image of the login pager, chosen by a position passed to newInstance. The
 * position is stored in the fragment arguments, so it survives re-creation. onCreate reads it
 * back, and onViewCreated binds an asset image for that page.
 */
package com.galmebex.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.galmebex.R
import com.galmebex.extension.inflateView
import com.galmebex.extension.onBindGifImage
import com.galmebex.extension.onBindImage
import com.galmebex.ui.base.BaseFragment

class ImageFragment : BaseFragment() {

    companion object {
        const val POSITION = "POSITION"

        /**
         * Positions 0, 1 and 2 have images; any other value leaves the view unbound.
         */
        fun newInstance(position: Int): ImageFragment {
            val fragment = ImageFragment()
            val bundle = Bundle()
            bundle.putInt(POSITION, position)
            fragment.arguments = bundle
            return fragment
        }
    }

    var mPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mPosition = it.getInt(POSITION)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns null when there is no container, in which case onViewCreated is not called.
        return container?.inflateView(inflater, R.layout.layout_login_image_pager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageView: AppCompatImageView = requireView().findViewById(R.id.img_logo)
        // Position 0 gets the animated GIF, and 1 and 2 get static PNGs.
        when (mPosition) {
            0    -> {
                imageView.onBindGifImage("file:///android_asset/galmebex.gif")
            }
            1 -> {
                imageView.onBindImage("file:///android_asset/page_2.png")
            }
            2 -> {
                imageView.onBindImage("file:///android_asset/page_3.png")
            }
        }
    }

}
