/*
 * Runs the offer search screen. The IME search action checks the typed keyword, clears the list
 * and asks the presenter to search. The presenter answers through onBindOffers,
 * progressbarVisibility and showEmptyLayout, which update the list, the spinner and the empty
 * state. Tapping a result opens a detail screen chosen from the offer's type fields.
 * populateFilterCategories shows a tag filter dialog whose callback opens a paginated deal list.
 * Every view and the adapter are assigned in onCreate, so the listeners and view callbacks need
 * onCreate to have run first.
 */
package com.galmebex.ui.search

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galmebex.R
import com.galmebex.custom.EmptyStateLayout
import com.galmebex.dao.model.EStandardType
import com.galmebex.dao.model.category.CategoryDetail
import com.galmebex.dao.model.offer.SearchOfferDetail
import com.galmebex.extension.hideSoftInput
import com.galmebex.extension.navigateTo
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.network.CacheInterceptor
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.base.BaseDialogFragment
import com.galmebex.ui.filter.FilterDialogFragment
import com.galmebex.ui.offer.detail.OfferDetailActivity
import com.galmebex.ui.offer.detail.OfferDetailActivity.Companion.OFFER_ID_KEY
import com.galmebex.ui.offer.detail.OfferDetailActivity.Companion.OFFER_TYPE_KEY
import com.galmebex.ui.offer.list.SearchDealAdapter
import com.galmebex.ui.point.PointDetailActivity
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.DrawableUtil

import java.util.ArrayList
import com.galmebex.ui.offer.near.DealPaginationActivity
import com.galmebex.ui.offer.near.DealPaginationActivity.Companion.CLOSEST_OFFER_LIST_TYPE
import com.galmebex.ui.offer.near.DealPaginationActivity.Companion.OFFER_LIST_TYPE_KEY
import com.galmebex.ui.offer.near.DealPaginationActivity.Companion.OFFER_TAG_IDS
import com.galmebex.ui.offer.near.DealPaginationActivity.Companion.TITLE_KEY

class SearchDealActivity : BaseActivity(), SearchContract.View {
    /**
     * Stays null until onCreate assigns it, so any search started before that is skipped by the
     * safe call.
     */
    private var presenter: SearchContract.Presenter? = null

    private lateinit var editSearch: EditText
    private lateinit var emptyStateLayout: EmptyStateLayout
    private lateinit var progressbar: ProgressBar
    private lateinit var recyclerView: RecyclerView

    private lateinit var searchDealAdapter: SearchDealAdapter

    /**
     * Only IME_ACTION_SEARCH is handled. It returns true only when a search actually starts; every
     * other outcome returns false.
     */
    private val onEditorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
            return when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    this@SearchDealActivity.hideSoftInput(view)
                    val searchString = editSearch.text.toString()
                    // The length check also covers the empty string. For example, "ab" only shows
                    // the toast and returns false, while "abc" starts a search.
                    if (searchString.isEmpty() || searchString.length < 3) {
                        showToastMessage("Keyword must be at least 3 characters.")
                    } else {
                        // Results from the previous search are cleared first because onBindOffers
                        // appends to the adapter rather than replacing its items.
                        searchDealAdapter.removeAll()
                        presenter?.searchOffers(searchString)
                        return true
                    }
                    return false
                }
                else -> false
            }
        }
    }

    private val onRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(
            obj: Any,
            parent: ViewGroup?,
            view: View,
            position: Int
        ) {
            // Clicks on items that are not SearchOfferDetail are ignored.
            if (obj !is SearchOfferDetail) {
                return
            }
            // A null offerType, or any value other than "standard" and "bg", opens nothing.
            obj.offerType?.let { offerType ->
                when (offerType) {
                    "standard" -> {
                        val bundle = Bundle()
                        // A missing id is sent as 0.
                        bundle.putInt(OFFER_ID_KEY, obj.id ?: 0)
                        bundle.putInt(OFFER_TYPE_KEY, R.id.standard_tab_item_id)
                        // A standard offer whose standardType equals the POINTS type opens
                        // PointDetailActivity. Any other standard offer opens OfferDetailActivity.
                        // Both receive the same bundle with the standard tab id.
                        if (obj.standardType == EStandardType.POINTS.type) {
                            this@SearchDealActivity.navigateTo(
                                PointDetailActivity::class.java,
                                bundle
                            )
                        } else {
                            this@SearchDealActivity.navigateTo(
                                OfferDetailActivity::class.java,
                                bundle
                            )
                        }
                    }
                    "bg" -> {
                        val bundle = Bundle()
                        bundle.putInt(OFFER_ID_KEY, obj.id ?: 0)
                        // A "bg" offer always opens OfferDetailActivity, tagged with the bg tab id
                        // so it is not treated as a standard offer.
                        bundle.putInt(OFFER_TYPE_KEY, R.id.bg_tab_item_id)
                        this@SearchDealActivity.navigateTo(OfferDetailActivity::class.java, bundle)
                    }
                }
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The window background is coloured before super.onCreate and before the layout is
        // inflated.
        window.decorView.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.card_background_color
            )
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        setUpToolbar(findViewById<Toolbar>(R.id.app_toolbar))
        // The presenter receives this activity as its view, along with the shared data manager, a
        // CacheInterceptor bound to this context and the app cache directory.
        presenter = SearchPresenter(
            this,
            getDataManager(),
            CacheInterceptor(this),
            this.cacheDir
        )

        findViewById<AppCompatImageView>(R.id.img_place).background =
            DrawableUtil.getOvalShapeDrawable(ColorUtil.getAttributeColor(this, R.attr.colorAccent))
        // The location label shows the address stored in the shared preferences.
        findViewById<AppCompatTextView>(R.id.text_location_label).text =
            getDataManager().sharedPreferenceManager.locationAddress

        editSearch = findViewById(R.id.edit_search)
        // The search field takes focus as soon as the screen opens.
        editSearch.requestFocus()
        editSearch.setOnEditorActionListener(onEditorActionListener)

        progressbar = findViewById(R.id.progress_bar)
        emptyStateLayout = findViewById(R.id.empty_layout)

        searchDealAdapter = SearchDealAdapter(this, onRecyclerViewClickListener)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        // Up to 20 off-screen item views are kept ready, so they can be shown again without being
        // rebound.
        recyclerView.setItemViewCacheSize(20)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = searchDealAdapter
    }

    override fun populateFilterCategories(list: List<CategoryDetail>) {
        // Any dialog already shown under "filter-tag" is dismissed before a new one is added under
        // the same tag. This keeps at most one filter dialog on screen.
        supportFragmentManager.findFragmentByTag("filter-tag")?.let { fragment ->
            if (fragment is BaseDialogFragment) {
                fragment.dismiss()
            }
        }

        val filterDialogFragment = FilterDialogFragment.newInstance()
        filterDialogFragment.setFilterSubTitle("Filter Offers by tags")
        filterDialogFragment.setCategoryDetails(list)
        filterDialogFragment.setFilterCallback {
            val bundle = Bundle()
            bundle.putInt(
                OFFER_LIST_TYPE_KEY,
                CLOSEST_OFFER_LIST_TYPE
            )
            bundle.putString(
                TITLE_KEY,
                filterDialogFragment.getString(R.string.filtered_deals)
            )
            // The callback value is cast to ArrayList<Int> because putIntegerArrayList takes only
            // that type. At runtime it must really be an ArrayList, or the cast throws.
            bundle.putIntegerArrayList(
                OFFER_TAG_IDS,
                it as ArrayList<Int>
            )
            // DealPaginationActivity opens in closest-offer list mode, with the "filtered deals"
            // title and the selected tag ids.
            this@SearchDealActivity.navigateTo(DealPaginationActivity::class.java, bundle)
        }
        filterDialogFragment.show(supportFragmentManager, "filter-tag")
    }

    override fun onBindOffers(list: List<SearchOfferDetail>) {
        // Adding the items is deferred to a later pass of the UI message queue through the
        // RecyclerView. Because addItems appends, a new search depends on the earlier removeAll.
        recyclerView.post {
            searchDealAdapter.addItems(list)
        }
    }

    override fun showEmptyLayout(visibility: Boolean) {
        // GONE is used rather than INVISIBLE, so a hidden empty state takes up no layout space.
        emptyStateLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun progressbarVisibility(visibility: Boolean) {
        progressbar.visibility = if (visibility) View.VISIBLE else View.GONE
    }
}
