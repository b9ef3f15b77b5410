/*
 * Shows a confirmation dialog that the back key and outside touches cannot close. Its title,
 * subtitle, icon, id and confirm type come from the arguments Bundle given to newInstance.
 * onCreate copies the Bundle into fields, onCreateDialog builds the window, onViewCreated finds
 * the views and wires both buttons, and onActivityCreated fills the views from those fields. The
 * positive button hands the fragment and the stored id to positiveCallback and leaves the dialog
 * open; the cancel button only dismisses.
 */
package com.galmebex.ui.offer

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.galmebex.R
import com.galmebex.custom.CardButton
import com.galmebex.ui.base.BaseDialogFragment

class PromptDialogFragment : BaseDialogFragment() {

    /**
     * Set by the caller; while null, a positive tap does nothing. It lives outside the arguments
     * Bundle, so a recreated fragment starts with it null.
     */
    var positiveCallback: ((DialogFragment, Int) -> Unit)? = null
    /**
     * JvmName gives this setter its own JVM name so it does not clash with the setter Kotlin
     * generates for the property.
     */
    @JvmName("positiveCallbackSetter") fun setPositiveCallback(value: ((DialogFragment, Int) -> Unit)?) { positiveCallback = value }
    private var mTitle: String? = null
    private var mSubTitle: String? = null
    /**
     * Holds 0 when the key is absent; only values above 0 load an image.
     */
    private var mIconDrawable: Int? = null
    private var mId: Int = 0
    /**
     * A missing key reads as 0, which no branch of the type switch names, so it falls to the else
     * case.
     */
    private var mConfirmType: Int? = null
    private lateinit var imgIcon: ImageView
    private lateinit var textTitle: TextView
    private lateinit var textSubTitle: TextView
    private lateinit var btnPositive: CardButton
    private lateinit var btnCancel: CardButton

    companion object {
        const val TITLE = "title"
        const val SUB_TITLE = "sub_title"
        const val ICON_DRAWABLE_ID = "icon_drawable_id"
        const val ID = "id"
        const val CONFIRM_TYPE_ID = "confirm_type"
        /**
         * No branch of the type switch names 2, so this type takes the else case and keeps the
         * layout's own button label with a green background.
         */
        const val DEFAULT_CONFIRM_TYPE = 2
        const val DELETE_CONFIRM_TYPE = 1
        const val TRASH_CONFIRM_TYPE = 3
        const val RESTORE_CONFIRM_TYPE = 4
        const val YES_CONFIRM_TYPE = 5

        fun newInstance(args: Bundle): PromptDialogFragment {
            val fragment = PromptDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the fields keep their defaults: null texts, id 0, null icon and type,
        // which gives a hidden subtitle and the else button style.
        if (arguments != null) {
            mTitle = arguments!!.getString(TITLE)
            mSubTitle = arguments!!.getString(SUB_TITLE)
            mIconDrawable = arguments!!.getInt(ICON_DRAWABLE_ID, 0)
            mId = arguments!!.getInt(ID)
            mConfirmType = arguments!!.getInt(CONFIRM_TYPE_ID, 0)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // baseActivity must be non-null here or the !! throws.
        val dialog = Dialog(baseActivity!!, R.style.DialogFragment)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        dialog.window?.let {
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // Window.requestFeature throws once content is set, so it is called while the window
            // is still empty.
            it.requestFeature(Window.FEATURE_NO_TITLE)
            val wlp = it.attributes
            wlp.windowAnimations = R.style.DialogAnimation
            wlp.gravity = Gravity.CENTER
            it.attributes = wlp
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_prompt_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    private fun initView(view: View) {
        imgIcon = view.findViewById(R.id.img_icon)
        textTitle = view.findViewById(R.id.text_title)
        textSubTitle = view.findViewById(R.id.text_sub_title)
        // The btn_delete view serves as the positive button for every confirm type;
        // onActivityCreated relabels it.
        btnPositive = view.findViewById(R.id.btn_delete)
        btnPositive.setOnClickListener { onPositiveClick() }
        btnCancel = view.findViewById(R.id.btn_cancel)
        btnCancel.setOnClickListener { onCancelClick() }
    }

    /**
     * Runs after onViewCreated, so the lateinit views are already bound when they are filled.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        textTitle.text = mTitle
        textSubTitle.text = mSubTitle
        // A null or "" subtitle is hidden with GONE so it leaves no blank space.
        when {
            mSubTitle.isNullOrEmpty() -> textSubTitle.visibility = View.GONE
            else -> textSubTitle.visibility = View.VISIBLE
        }
        // Example: type 3 gives the label "trash" on red, type 4 gives "restore" on green, and 0
        // or 2 keeps the layout label on green.
        when (mConfirmType) {
            DELETE_CONFIRM_TYPE -> {
                btnPositive.text = getString(R.string.delete)
                btnPositive.updateCardBackgroundColor(ContextCompat.getColor(baseActivity!!, R.color.md_red_500))
            }
            TRASH_CONFIRM_TYPE -> {
                btnPositive.text = getString(R.string.trash)
                btnPositive.updateCardBackgroundColor(ContextCompat.getColor(baseActivity!!, R.color.md_red_500))
            }
            RESTORE_CONFIRM_TYPE -> {
                btnPositive.text = getString(R.string.restore)
                btnPositive.updateCardBackgroundColor(ContextCompat.getColor(baseActivity!!, R.color.md_green_500))
            }
            YES_CONFIRM_TYPE -> {
                btnPositive.text = getString(R.string.yes)
                btnPositive.updateCardBackgroundColor(ContextCompat.getColor(baseActivity!!, R.color.md_green_500))
            }
            else -> {
                btnPositive.updateCardBackgroundColor(ContextCompat.getColor(baseActivity!!, R.color.md_green_500))
            }
        }

        // A missing key gives 0, so the layout's own icon stays.
        mIconDrawable?.let {
            if (it > 0)
                imgIcon.setImageDrawable(ContextCompat.getDrawable(baseActivity!!, it))
        }
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart because the window is laid out by then; full width, height fitted to the
        // content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun onPositiveClick() {
        // The dialog stays open; the callback receives the fragment and decides what to do next.
        positiveCallback?.invoke(this, mId)
    }

    private fun onCancelClick() {
        dialog?.dismiss()
    }
}
