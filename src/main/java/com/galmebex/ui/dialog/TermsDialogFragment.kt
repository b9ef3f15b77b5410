package com.galmebex.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.galmebex.R
import com.galmebex.ui.base.BaseDialogFragment

/**
 * Shows an offer's terms and conditions, which the server sends as HTML, above a close button.
 * Back and an outside tap close it too.
 */
class TermsDialogFragment : BaseDialogFragment() {

    companion object {
        private const val TERMS_KEY = "terms"

        fun newInstance(terms: String): TermsDialogFragment {
            val fragment = TermsDialogFragment()
            fragment.arguments = Bundle().apply { putString(TERMS_KEY, terms) }
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(baseActivity!!, R.style.DialogFragment)
        dialog.window?.let {
            // Window features must be requested before the content is set.
            it.requestFeature(Window.FEATURE_NO_TITLE)
            val wlp = it.attributes
            wlp.windowAnimations = R.style.DialogAnimation
            wlp.gravity = Gravity.CENTER
            it.attributes = wlp
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_terms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.text_terms).apply {
            text = HtmlCompat.fromHtml(arguments?.getString(TERMS_KEY).orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)
            // Links inside the terms stay tappable.
            movementMethod = LinkMovementMethod.getInstance()
        }
        view.findViewById<View>(R.id.btn_close).setOnClickListener { dialog?.dismiss() }
    }

    override fun onStart() {
        super.onStart()
        // Full width once the window exists; the text scrolls inside when it is long.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
