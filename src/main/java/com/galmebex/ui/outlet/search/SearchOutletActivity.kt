/*
 * Screen where the user types a brand keyword and sees matching outlets. onCreate builds the views
 * and the presenter. Pressing the search key with at least three characters clears the list and
 * asks the presenter to search. The presenter answers through progressbarVisibility,
 * showEmptyLayout and updateBrands. Tapping a result opens CompanyDetailActivity with that entry's
 * company id.
 */
package com.galmebex.ui.outlet.search

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.R
import com.galmebex.custom.EmptyStateLayout
import com.galmebex.extension.navigateTo
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.outlet.detail.CompanyDetailActivity
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.DrawableUtil

class SearchOutletActivity : BaseActivity(), SearchOutletContract.View {

    private var presenter: SearchOutletContract.Presenter? = null
    private lateinit var searchAdapter: SearchListAdapter
    /**
     * Assigned in onCreate after the editor listener is attached; the listener reads it only when
     * a key action fires.
     */
    lateinit var editSearch: EditText
    private lateinit var progressbar: ProgressBar
    private lateinit var emptyStateLayout: EmptyStateLayout
    private lateinit var recyclerView: RecyclerView

    /**
     * Returns true only when a search was started; for other actions or short keywords it returns
     * false, so the action is not consumed.
     */
    private val onEditorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        var result = false
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val searchText = editSearch.text.toString()
            // For example, "ab" shows the toast and "abc" starts a search.
            if (searchText.isNotEmpty() && searchText.length >= 3) {
                // Cleared before the request because updateBrands passes results to addItems
                // rather than resetting the list.
                searchAdapter.removeAll()
                presenter?.searchBrands(searchText)
                result = true
            } else {
                showToastMessage("Keyword must be at least 3 characters.")
            }
        }
        result
    }

    private val onRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            if (obj is SearchBrandModel.BrandDetail) {
                val extras = Bundle()
                // A missing company id is sent as 0.
                extras.putInt("COMPANY_ID_KEY", obj.companyId ?: 0)
                navigateTo(CompanyDetailActivity::class.java, extras)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.card_background_color))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        val toolbar: Toolbar = findViewById(R.id.app_toolbar)
        setUpToolbar(toolbar)

        // The presenter's callbacks touch progressbar, emptyStateLayout and searchAdapter, which
        // are assigned further down. They only run after a search starts, which cannot happen
        // before onCreate finishes.
        this.presenter = SearchOutletPresenter(this, getDataManager())

        val placeImageView: AppCompatImageView = findViewById(R.id.img_place)
        placeImageView.background = DrawableUtil.getOvalShapeDrawable(ColorUtil.getAttributeColor(this, R.attr.colorAccent))

        val placeTextView: AppCompatTextView = findViewById(R.id.text_location_label)
        placeTextView.text = getDataManager().getSharedPreferenceManager().getLocationAddress()

        val editText: AppCompatEditText = findViewById(R.id.edit_search)
        editText.hint = "Search brands"
        editText.requestFocus()
        editText.setOnEditorActionListener(onEditorActionListener)
        editSearch = editText

        emptyStateLayout = findViewById(R.id.empty_layout)
        progressbar = findViewById(R.id.progress_bar)
        searchAdapter = SearchListAdapter(this, onRecyclerViewClickListener)
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@SearchOutletActivity)
            adapter = searchAdapter
        }
    }

    override fun progressbarVisibility(visibility: Boolean) {
        progressbar.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun showEmptyLayout(visibility: Boolean) {
        emptyStateLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * Called only with the list from a successful search; an empty list adds nothing, and the
     * presenter shows the empty layout instead.
     */
    override fun updateBrands(list: List<SearchBrandModel.BrandDetail>) {
        searchAdapter.addItems(list)
    }

}
