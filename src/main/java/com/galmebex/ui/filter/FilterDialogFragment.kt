/*
 * Shows a full-screen dialog that cannot be cancelled and lets the user pick category tags from an
 * expandable list, then returns the chosen ids through a callback. Callers set categoryDetails,
 * which is required, and optionally the title, subtitle and callback before the dialog is created.
 * onCreateDialog builds the window and view, initView wires the buttons and the adapter, and
 * onStart stretches the window. The filter button rejects an empty selection with a toast, and
 * otherwise hands the ids to the callback and dismisses.
 */
package com.galmebex.ui.filter

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ExpandableListView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.galmebex.R
import com.galmebex.dao.model.category.CategoryDetail
import com.galmebex.ui.base.BaseDialogFragment

class FilterDialogFragment : BaseDialogFragment() {

    /**
     * Must be set before onCreateDialog runs, since initView reads it. Otherwise an
     * UninitializedPropertyAccessException is thrown.
     */
    lateinit var categoryDetails: List<CategoryDetail>

    private lateinit var expandableListView: ExpandableListView
    private lateinit var mFilterAdapter: FilterExpandableAdapter


    var filterTitle: String? = null

    var filterSubTitle: String? = null

    /**
     * While this is null, a valid filter tap does nothing and the dialog stays open.
     */
    var filterCallback: ((List<Int>) -> Unit)? = null

    // Setter forms of the properties above, as the screens call them.
    @JvmName("categoryDetailsSetter") fun setCategoryDetails(value: List<CategoryDetail>) { categoryDetails = value }
    @JvmName("filterTitleSetter") fun setFilterTitle(value: String?) { filterTitle = value }
    @JvmName("filterSubTitleSetter") fun setFilterSubTitle(value: String?) { filterSubTitle = value }
    @JvmName("filterCallbackSetter") fun setFilterCallback(value: ((List<Int>) -> Unit)?) { filterCallback = value }


    private lateinit var textTitle: TextView
    private lateinit var textSubTitle: TextView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {


        // Throws if the fragment has no base activity when the dialog is built.
        val dialog = Dialog(baseActivity!!, R.style.DialogFragment)

        // Outside touches and the back key both leave the dialog open, so it closes only through
        // the close or filter buttons.
        dialog.setCanceledOnTouchOutside(false)
        isCancelable = false

        val window = dialog.window

        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // requestFeature must run before setContentView below, or Android throws.
            window.requestFeature(Window.FEATURE_NO_TITLE)
        }

        val view = (baseActivity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)

            .inflate(R.layout.fragment_filter_dialog, null)

        // The views and adapter are wired before the view becomes the dialog's content.
        initView(view)

        dialog.setContentView(view)
        return dialog
    }

    private fun initView(view: View) {

        expandableListView = view.findViewById(R.id.list)
        textTitle = view.findViewById(R.id.text_filter_title)
        textSubTitle = view.findViewById(R.id.text_filter_sub_title)

        view.findViewById<AppCompatButton>(R.id.btn_filter).setOnClickListener {
            onClickFilter()
        }

        view.findViewById<AppCompatButton>(R.id.btn_reset).setOnClickListener {
            // Clears the adapter's selection and keeps the dialog open.
            mFilterAdapter.resetSelection()
        }

        view.findViewById<AppCompatButton>(R.id.btn_close).setOnClickListener {
            // Closes without invoking the callback.
            dialog?.dismiss()
        }


        textTitle.text = filterTitle ?: resources.getString(R.string.select_tags)

        textSubTitle.text = filterSubTitle

        // Copy of the categories without those whose id is 0
        val list = ArrayList(categoryDetails)

        // Removing from the copy keeps categoryDetails intact. For example, ids [0, 3, 7] give the
        // adapter [3, 7].
        categoryDetails.forEach { category ->

            if (category.id == 0) {
                list.remove(category)
            }
        }


        mFilterAdapter = FilterExpandableAdapter(baseActivity!!, list)
        expandableListView.setAdapter(mFilterAdapter)

        expandableListView.setOnGroupCollapseListener {

        }
        expandableListView.setOnGroupExpandListener {

        }
        // Returning false lets the list run its default expand and collapse on group taps.
        expandableListView.setOnGroupClickListener { _, _, _, _ -> false }
    }

    private fun onClickFilter() {

        val selectedIds = mFilterAdapter.selectedTagIds

        if (selectedIds.isEmpty()) {
            // The dialog stays open so the user can pick a tag.
            showToastMessage("Select at-least a tag")
            return
        }

        if (filterCallback != null) {
            filterCallback?.invoke(selectedIds)
            dialog?.dismiss()
        }


    }


    companion object {

        @JvmStatic
        fun newInstance(): FilterDialogFragment {
            // No arguments are carried; all configuration arrives through the properties.
            val bundle = Bundle()

            val fragment = FilterDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onStart() {
        super.onStart()
        // The size is set here, after the dialog's window exists, so the window fills the screen
        // in both directions.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }
}
