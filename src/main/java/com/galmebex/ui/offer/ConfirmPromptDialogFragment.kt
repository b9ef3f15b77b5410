/*
 * Shows a centered, full-width confirmation dialog with an optional icon, title and subtitle,
 * closed by a done button. Its values arrive in the arguments Bundle from newInstance and are
 * copied into fields in onCreate. onCreateDialog styles the window, onCreateView inflates the
 * layout, initView binds the views, and onActivityCreated fills them in. That order matters: the
 * lateinit views are set in onViewCreated and first read in onActivityCreated. A false success
 * flag paints the subtitle red.
 */
package com.galmebex.ui.offer

import android.app.Dialog
import android.graphics.Color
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

import com.galmebex.R
import com.galmebex.ui.base.BaseDialogFragment

class ConfirmPromptDialogFragment : BaseDialogFragment() {
  private lateinit var imgIcon: ImageView
  private lateinit var textTitle: TextView
  private lateinit var textSubTitle: TextView

  private var mTitle: String? = null
  private var mSubTitle: String? = null
  private var mSuccess: Boolean = true
  /**
   * Drawable resource id; null or 0 leaves the layout's own image in place.
   */
  private var mIconDrawable: Int? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (arguments != null) {
      arguments?.apply {
        mTitle = getString(TITLE)
        mSubTitle = getString(SUB_TITLE)
        // A missing SUCCESS key reads as true, so the subtitle keeps its normal color.
        mSuccess = getBoolean(SUCCESS, true)
        // A missing id reads as 0, which onActivityCreated treats as no icon.
        mIconDrawable = getInt(ICON_DRAWABLE_ID, 0)
      }
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = Dialog(baseActivity!!, R.style.DialogFragment)
    dialog.setCanceledOnTouchOutside(false)
    // Cancelling by touching outside and through the dialog's own cancel flag are both turned off
    // here.
    dialog.setCancelable(false)
    val window = dialog.window
    if (window != null) {
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
      // requestFeature must come before the dialog's content is set, which DialogFragment does
      // later with the view from onCreateView.
      window.requestFeature(Window.FEATURE_NO_TITLE)
      val wlp = window.attributes
      wlp.windowAnimations = R.style.DialogAnimation
      wlp.gravity = Gravity.CENTER
      window.attributes = wlp
    }

    return dialog
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.layout_confirm_prompt_dialog, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initView(view)
  }

  private fun initView(view: View) {
    imgIcon = view.findViewById(R.id.img_icon)
    textTitle = view.findViewById(R.id.text_title)
    textSubTitle = view.findViewById(R.id.text_sub_title)
    view.findViewById<View>(R.id.btn_done).setOnClickListener { dialog?.dismiss() }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    textTitle.text = mTitle
    // A null or empty title or subtitle is set to GONE so it takes no space; for example, with no
    // SUB_TITLE only the title and button show.
    textTitle.visibility = if (mTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    textSubTitle.visibility = if (mSubTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    textSubTitle.text = mSubTitle
    if (!mSuccess) {
      textSubTitle.setTextColor(Color.RED)
    }
    // Only a positive id loads a drawable, so the default 0 skips this block.
    if ((mIconDrawable ?: 0) > 0) {
      imgIcon.setImageDrawable(ContextCompat.getDrawable(baseActivity!!, mIconDrawable!!))
    }
  }

  override fun onStart() {
    super.onStart()
    // Width fills the screen and height wraps the content.
    dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
  }

  companion object {
    const val TAG = "PromptDialogFragment"
    const val TITLE = "title"
    const val SUB_TITLE = "sub_title"
    const val SUCCESS = "success"
    const val ICON_DRAWABLE_ID = "icon_drawable_id"

    /**
     * Callers fill args with the keys above; a missing key falls back to null, true or 0 as read
     * in onCreate.
     */
    fun newInstance(args: Bundle): ConfirmPromptDialogFragment {
      val fragment = ConfirmPromptDialogFragment()
      fragment.arguments = args
      return fragment
    }
  }
}
