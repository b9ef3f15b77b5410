/*
 * Shows a form for sharing an offer by email. newInstance packs the offer id, image path, title
 * and short description into arguments, and onCreate reads them back. The view steps then show a
 * title line and a thumbnail. A share tap checks the typed address and passes it to
 * responseCallback only when it is non-empty and valid, without dismissing. The cancel button only
 * dismisses, and the dialog cannot be closed by the back key or an outside touch.
 */
package com.galmebex.ui.offer

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.custom.CardButton
import com.galmebex.custom.FormEditText
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.ui.base.BaseDialogFragment
import com.galmebex.utils.ValidationUtil
import com.makeramen.roundedimageview.RoundedImageView

class ShareEmailHeartFragment : BaseDialogFragment() {
    private var offerId: Int = 0
    private var offerImgUrl: String? = null
    private var offerTitle: String? = null
    private var offerDesc: String? = null

    private lateinit var textTitle: TextView
    private lateinit var editEmail: FormEditText
    private lateinit var textDescription: TextView
    private lateinit var btnShare: CardButton
    private lateinit var imgOffer: RoundedImageView
    private lateinit var btnCancel: CardButton

    /**
     * While null, a valid address goes nowhere. It lives outside the arguments Bundle, so a
     * recreated fragment starts with it null.
     */
    var responseCallback: ((DialogFragment, String) -> Unit) ?= null
    @JvmName("responseCallbackSetter") fun setResponseCallback(value: ((DialogFragment, String) -> Unit)?) { responseCallback = value }

    companion object {
        const val OFFER_ID_KEY = "offer_id"
        const val OFFER_IMG_KEY = "offer_img_key"
        const val OFFER_DESC_KEY = "offer_desc_key"
        /**
         * Private, unlike the other keys, so code outside this class can set the title only
         * through newInstance.
         */
        private const val OFFER_TITLE_KEY = "offer_title_key"

        /**
         * Null strings are stored as null; a null title later shows as "Offer".
         */
        fun newInstance(
            offerId: Int, offerImage: String?, offerTitle: String?, offerShortDescription: String?
        ): ShareEmailHeartFragment {
            val fragment = ShareEmailHeartFragment()
            val args = Bundle()
            args.putInt(OFFER_ID_KEY, offerId)
            args.putString(OFFER_IMG_KEY, offerImage)
            args.putString(OFFER_TITLE_KEY, offerTitle)
            args.putString(OFFER_DESC_KEY, offerShortDescription)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, offerId stays 0 and the strings stay null.
        arguments?.run {
            offerId = getInt(OFFER_ID_KEY, 0)
            offerImgUrl= getString(OFFER_IMG_KEY)
            offerTitle = getString(OFFER_TITLE_KEY)
            offerDesc = getString(OFFER_DESC_KEY)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // baseActivity must be non-null here or the !! throws.
        val dialog = Dialog(baseActivity!!, R.style.DialogFragment)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.window?.let {
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            val wlp = it.attributes
            wlp.windowAnimations = R.style.FadeDialogAnimation
            wlp.gravity = Gravity.CENTER
            it.attributes = wlp
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.assign_email_share_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    private fun initView(view: View) {
        textTitle = view.findViewById(R.id.text_title)
        editEmail = view.findViewById(R.id.edit_email)
        // The description starts hidden; the text set in onActivityCreated does not change this
        // visibility.
        textDescription = view.findViewById<TextView>(R.id.text_desc).apply { visibility = View.GONE }
        btnShare = view.findViewById(R.id.btnShare)
        btnShare.setOnClickListener { onShareClick() }
        btnCancel = view.findViewById(R.id.btnCancel)
        imgOffer = view.findViewById(R.id.img_offer)
        btnCancel.setOnClickListener{ onCancelClick() }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Example: title "Spring Sale" gives "Share Spring Sale"; a null title gives "Share
        // Offer".
        textTitle.text = "Share %s".format(offerTitle ?: "Offer")
        // The image path goes through ApiServiceUtil.makeUrl; if loading fails, the error drawable
        // is shown instead.
        imgOffer.onBindThumbnailImage(
            ApiServiceUtil.makeUrl(offerImgUrl), RequestOptions()
                .error(R.drawable.img_error_drawable)
        )
        textDescription.text = offerDesc
    }


    override fun onStart() {
        super.onStart()
        // Set in onStart because the window is laid out by then; full width, height fitted to the
        // form.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private fun onShareClick() {
        val email = editEmail.text
        // The empty check comes first, so a blank field gets its own message instead of the
        // invalid-address one.
        if(email.isEmpty()){
            editEmail.error = getString(R.string.err_email_empty)
        }else if(!ValidationUtil.validateEmail(email)){
            editEmail.error = getString(R.string.err_invalid_email)
        }else{
            // The dialog stays open; the callback receives the fragment together with the address.
            responseCallback?.invoke(this, email)
        }
    }

    private fun onCancelClick(){
        // Closes without calling responseCallback.
        dialog?.dismiss()
    }
}
