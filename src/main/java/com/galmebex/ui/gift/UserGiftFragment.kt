/*
 * Shows the user's gifts in a pull-to-refresh list and sends taps on a gift to offer detail, point
 * detail or an animated gift screen. A GiftListPresenter, created in onViewCreated if none was
 * set, fetches the gifts and reports back through onBindGifts, giftDeleted, refreshList,
 * setRefreshing and emptyStateVisibility. Each row model is either a BgGifts.Detail or a
 * StandardGifts.Detail, and every navigation path branches on that type to pick ids and extras.
 * The host HomePageActivity can hold a pending giftId and giftType, which onBindGifts uses once
 * and then clears. The last bound list is kept in mGifts so a re-created view can refill the
 * adapter without a new fetch.
 */
package com.galmebex.ui.gift

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.galmebex.R
import com.galmebex.custom.EmptyStateLayout
import com.galmebex.dao.model.EStandardType
import com.galmebex.dao.model.gift.BgGifts
import com.galmebex.dao.model.gift.StandardGifts
import com.galmebex.extension.navigateTo
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.ui.base.BaseDialogFragment
import com.galmebex.ui.base.BaseFragment
import com.galmebex.ui.home.HomePageActivity
import com.galmebex.ui.offer.PromptDialogFragment
import com.galmebex.ui.offer.detail.OfferDetailActivity
import com.galmebex.ui.point.PointDetailActivity

class UserGiftFragment : BaseFragment(), GiftListContract.View {
    companion object {
        private val TAG = UserGiftFragment::class.java.simpleName
        fun newInstance(): UserGiftFragment {
            val fragment = UserGiftFragment()
            // Callers pass no data; the fragment always starts with an empty arguments Bundle.
            fragment.arguments = Bundle()
            return fragment
        }
    }

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var rvGifts: RecyclerView
    private lateinit var giftListAdapter: GiftListAdapter
    /**
     * Set only when the host is a HomePageActivity; otherwise it stays null, and the pending-gift
     * handling in onBindGifts does nothing.
     */
    private var homePageActivity: HomePageActivity? = null
    private var emptyLayout: EmptyStateLayout? = null

    /**
     * Public and nullable so a presenter can be set before onViewCreated, which creates one only
     * if this is still null. Every call goes through ?., so a null presenter silently skips
     * fetching and hiding.
     */
    var presenter: GiftListContract.Presenter? = null

    /**
     * One listener serves all rows: the id of the tapped child view picks the action, and obj is
     * that row's model. A model that is neither BgGifts.Detail nor StandardGifts.Detail makes no
     * navigation.
     */
    private val mGiftItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            when (view.id) {
                R.id.img_store -> {
                    // Offer detail needs the network, so without a connection an error dialog is
                    // shown and nothing opens.
                    if (!isNetworkConnected()) {
                        showErrorDialog(getString(R.string.msg_no_connection))
                        return
                    }
                    val bundle = Bundle()
                    // Bg gifts send their bgOfferId and the bg tab id as the offer type, and
                    // missing ids become 0. For example, bgOfferId 12 and a null id give
                    // OFFER_ID_KEY 12 and GIFT_ID 0.
                    if (obj is BgGifts.Detail) {
                        bundle.putInt(OfferDetailActivity.OFFER_ID_KEY, obj.bgOfferId ?: 0)
                        bundle.putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.bg_tab_item_id)
                        bundle.putInt(OfferDetailActivity.NAV_FROM, R.id.nav_from_my_gifts)
                        bundle.putInt(OfferDetailActivity.GIFT_ID, obj.id ?: 0)
                        bundle.putString(OfferDetailActivity.GIFT_EXP_DATE, obj.giftExpiryDate)
                        getBaseActivity()?.navigateTo(OfferDetailActivity::class.java, bundle)
                    } else if (obj is StandardGifts.Detail) {
                        bundle.putInt(
                            OfferDetailActivity.OFFER_ID_KEY,
                            obj.standardOfferId ?: 0
                        )
                        bundle.putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.standard_tab_item_id)
                        bundle.putInt(OfferDetailActivity.NAV_FROM, R.id.nav_from_my_gifts)
                        bundle.putInt(OfferDetailActivity.GIFT_ID, obj.id ?: 0)
                        bundle.putString(OfferDetailActivity.GIFT_EXP_DATE, obj.giftExpiryDate)
                        getBaseActivity()?.navigateTo(OfferDetailActivity::class.java, bundle)
                    }
                }
                R.id.offer_card_view -> {
                    // Builds a shared-element transition that pairs the row's img_main and
                    // img_gift with their transition names. Both views must exist inside parent
                    // and the activity must be non-null, or the !! operators throw a
                    // NullPointerException.
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getBaseActivity()!!,
                        Pair.create(
                            parent?.findViewById<View>(R.id.img_main)!!,
                            getString(R.string.text_transition_name)
                        ),
                        Pair.create(
                            parent?.findViewById<View>(R.id.img_gift)!!,
                            getString(R.string.gift_transition_name)
                        )
                    )
                    val bundle = Bundle()
                    if (obj is BgGifts.Detail) {
                        bundle.putString(GiftAnimationActivity.GIFT_NAME_KEY, obj.giftName)
                        bundle.putString(GiftAnimationActivity.GIFT_IMG_KEY, obj.giftImage)
                        bundle.putString(
                            GiftAnimationActivity.OFFER_TITLE_KEY,
                            obj.bgOffer?.offerTitle
                        )
                        bundle.putString(
                            GiftAnimationActivity.BRAND_NAME_KEY,
                            obj.company?.brandName
                        )
                        getBaseActivity()?.navigateTo(
                            GiftAnimationActivity::class.java,
                            bundle,
                            options
                        )
                    } else if (obj is StandardGifts.Detail) {
                        // Standard gifts take both the gift name and the offer title from
                        // standardOffer.offerTitle and the image from offerImage. Only this branch
                        // adds POINTS_BALANCE.
                        val standardOffer = obj.standardOffer
                        bundle.putString(
                            GiftAnimationActivity.GIFT_NAME_KEY,
                            standardOffer?.offerTitle
                        )
                        bundle.putString(
                            GiftAnimationActivity.GIFT_IMG_KEY,
                            standardOffer?.offerImage
                        )
                        bundle.putString(
                            GiftAnimationActivity.OFFER_TITLE_KEY,
                            standardOffer?.offerTitle
                        )
                        bundle.putString(
                            GiftAnimationActivity.BRAND_NAME_KEY,
                            obj.company?.brandName
                        )
                        bundle.putString(GiftAnimationActivity.POINTS_BALANCE, obj.pointBalance)
                        getBaseActivity()?.navigateTo(
                            GiftAnimationActivity::class.java,
                            bundle,
                            options
                        )
                    }
                }
                R.id.btn_view_details -> {
                    // The popup is anchored to the tapped button and lists the details and hide
                    // actions from menu_gift.
                    val popup = PopupMenu(getBaseActivity()!!, view)
                    popup.inflate(R.menu.menu_gift)
                    popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {
                            when (item.itemId) {
                                R.id.item_details -> {
                                    // Returning true marks the click as handled even though
                                    // navigation is refused.
                                    if (!isNetworkConnected()) {
                                        showErrorDialog(getString(R.string.msg_no_connection))
                                        return true
                                    }
                                    val bundle = Bundle()
                                    if (obj is BgGifts.Detail) {
                                        bundle.putInt(
                                            OfferDetailActivity.OFFER_ID_KEY,
                                            obj.bgOfferId ?: 0
                                        )
                                        bundle.putInt(
                                            OfferDetailActivity.OFFER_TYPE_KEY,
                                            R.id.bg_tab_item_id
                                        )
                                        bundle.putInt(
                                            OfferDetailActivity.NAV_FROM,
                                            R.id.nav_from_my_gifts
                                        )
                                        bundle.putInt(OfferDetailActivity.GIFT_ID, obj.id ?: 0)
                                        bundle.putString(OfferDetailActivity.GIFT_EXP_DATE, obj.giftExpiryDate)
                                        getBaseActivity()?.navigateTo(OfferDetailActivity::class.java, bundle)
                                    } else if (obj is StandardGifts.Detail) {
                                        bundle.putInt(
                                            OfferDetailActivity.OFFER_ID_KEY,
                                            obj.standardOfferId ?: 0
                                        )
                                        bundle.putInt(
                                            OfferDetailActivity.OFFER_TYPE_KEY,
                                            R.id.standard_tab_item_id
                                        )
                                        bundle.putInt(
                                            OfferDetailActivity.NAV_FROM,
                                            R.id.nav_from_my_gifts
                                        )
                                        bundle.putInt(OfferDetailActivity.GIFT_ID, obj.id ?: 0)
                                        bundle.putString(OfferDetailActivity.GIFT_EXP_DATE, obj.giftExpiryDate)
                                        val standardOffer = obj.standardOffer
                                        // Standard gifts whose offer standardType equals
                                        // EStandardType.POINTS.type open PointDetailActivity with
                                        // the same bundle. Other types, and a null standardOffer,
                                        // open OfferDetailActivity.
                                        if (standardOffer?.standardType == EStandardType.POINTS.type) {
                                            getBaseActivity()?.navigateTo(
                                                PointDetailActivity::class.java,
                                                bundle
                                            )
                                        } else {
                                            getBaseActivity()?.navigateTo(OfferDetailActivity::class.java, bundle)
                                        }
                                    }
                                }

                                R.id.item_hide -> {
                                    // The confirm prompt below is shown under the same
                                    // "dialog-tag", so any BaseDialogFragment already showing
                                    // under that tag is dismissed first and two prompts are not
                                    // stacked.
                                    val dialogFragment =
                                        getBaseActivity()?.supportFragmentManager?.findFragmentByTag(
                                            "dialog-tag"
                                        )
                                    if (dialogFragment is BaseDialogFragment) {
                                        dialogFragment.dismiss()
                                    }

                                    // Stays 0 when the model has no id or is of neither gift type.
                                    var giftId = 0
                                    if (obj is BgGifts.Detail) {
                                        giftId = obj.id ?: 0
                                    } else if (obj is StandardGifts.Detail) {
                                        giftId = obj.id ?: 0
                                    }

                                    // PromptDialogFragment.newInstance receives these plain string
                                    // keys: the gift id, title, subtitle, confirm type and icon.
                                    val bundle = Bundle()
                                    bundle.putInt("id", giftId)
                                    bundle.putString(
                                        "title",
                                        getString(R.string.caption_hide_gift)
                                    )
                                    bundle.putString(
                                        "sub_title",
                                        getString(R.string.msg_hide_gift)
                                    )
                                    bundle.putInt(
                                        "confirm_type",
                                        PromptDialogFragment.YES_CONFIRM_TYPE
                                    )
                                    bundle.putInt(
                                        "icon_drawable_id",
                                        R.drawable.ic_card_giftcard_svg
                                    )

                                    val promptDialogFragment = PromptDialogFragment.newInstance(bundle)
                                    // The positive callback asks the presenter to trash the gift
                                    // under the tab id that matches the row's type, bg or
                                    // standard, and then dismisses the dialog. For any other model
                                    // type no callback is set.
                                    promptDialogFragment.setPositiveCallback( if (obj is BgGifts.Detail) { dialog, giftId ->
                                        presenter?.updateGiftTrashStatus(giftId, R.id.bg_tab_item_id)
                                            dialog.dismiss()
                                    } else if (obj is StandardGifts.Detail) { dialog, giftId ->
                                        presenter?.updateGiftTrashStatus(giftId, R.id.standard_tab_item_id)
                                            dialog.dismiss()
                                    } else null)

                                    promptDialogFragment.show(
                                        getBaseActivity()!!.supportFragmentManager,
                                        "dialog-tag"
                                    )
                                }
                            }
                            // Every menu item, including ones not matched above, is reported as
                            // handled.
                            return true
                        }
                    })
                    popup.show()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HomePageActivity) {
            // Kept so onBindGifts can read and clear the host's pending giftId, giftType and
            // navTo.
            this.homePageActivity = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user_gifts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nullable lookup; if the layout has no empty_layout, emptyStateVisibility does nothing.
        emptyLayout = requireView().findViewById(R.id.empty_layout)

        if (presenter == null) {
            // Passes this fragment as the view and the base class's dataManager to the presenter.
            presenter = GiftListPresenter(this, dataManager)
        }
        // A pull on the list asks the presenter to fetch again. The spinner is shown and hidden
        // through setRefreshing.
        swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            setOnRefreshListener {
                presenter?.fetchGifts()
            }
        }
        // The adapter gets the shared click listener. getBaseActivity must be non-null here or the
        // !! throws.
        giftListAdapter = GiftListAdapter(getBaseActivity()!!, mGiftItemClickListener)
        rvGifts = requireView().findViewById<RecyclerView>(R.id.rv_gifts).apply {
            layoutManager = LinearLayoutManager(getBaseActivity())
            adapter = giftListAdapter
        }
    }

    /**
     * Holds the last list passed to onBindGifts. It lives on the fragment rather than the view, so
     * it outlasts a re-created view.
     */
    private var mGifts: List<Any>? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A null or empty cache triggers a fetch. Otherwise the cached gifts go straight into the
        // new adapter and the empty-state check is scheduled without a network call.
        if (mGifts == null || mGifts!!.isEmpty()) {
            presenter?.fetchGifts()
        } else {
            giftListAdapter.addItems(mGifts!!)
            emptyStateVisibility(200)
        }
    }

    override fun onResume() {
        super.onResume()
        // The presenter is re-attached to this view on every resume. The matching onViewDestroy
        // happens in onDestroy, not when the view is destroyed.
        presenter?.onViewAttached(this)
    }

    override fun onBindGifts(gifts: List<Any>) {
        mGifts = gifts
        // Posting to rvGifts defers the adapter update and the pending-gift navigation to a later
        // pass of the UI thread's message queue.
        rvGifts.post {
            giftListAdapter.addItems(gifts)

            // A pending gift is opened by type and id. For example, giftType "bg" with giftId 7
            // opens the first BgGifts.Detail whose id is 7. GiftAnimationActivity is started
            // without shared-element options, and an unknown type or no match opens nothing.
            val giftId = homePageActivity?.giftId
            val giftType = homePageActivity?.giftType
            when (giftType) {
                "standard" -> {
                    gifts.firstOrNull { gift ->
                        gift is StandardGifts.Detail && gift.id == giftId
                    }?.let { obj ->
                        obj as StandardGifts.Detail
                        val bundle = Bundle()
                        val standardOffer = obj.standardOffer
                        bundle.putString(
                            GiftAnimationActivity.GIFT_NAME_KEY,
                            standardOffer?.offerTitle
                        )
                        bundle.putString(
                            GiftAnimationActivity.GIFT_IMG_KEY,
                            standardOffer?.offerImage
                        )
                        bundle.putString(
                            GiftAnimationActivity.OFFER_TITLE_KEY,
                            standardOffer?.offerTitle
                        )
                        bundle.putString(
                            GiftAnimationActivity.BRAND_NAME_KEY,
                            obj.company?.brandName
                        )
                        getBaseActivity()?.navigateTo(GiftAnimationActivity::class.java, bundle)
                    }
                }
                "bg" -> {
                    gifts.firstOrNull { gift ->
                        gift is BgGifts.Detail && gift.id == giftId
                    }?.let { gift ->
                        gift as BgGifts.Detail
                        val bundle = Bundle()
                        bundle.putString(
                            GiftAnimationActivity.GIFT_NAME_KEY,
                            gift.giftName
                        )
                        bundle.putString(
                            GiftAnimationActivity.GIFT_IMG_KEY,
                            gift.giftImage
                        )
                        bundle.putString(
                            GiftAnimationActivity.OFFER_TITLE_KEY,
                            gift.bgOffer?.offerTitle
                        )
                        bundle.putString(
                            GiftAnimationActivity.BRAND_NAME_KEY,
                            gift.company?.brandName
                        )
                        getBaseActivity()?.navigateTo(GiftAnimationActivity::class.java, bundle)
                    }
                }
            }
            // Cleared after every bind, matched or not, so a pending gift opens at most once;
            // navTo is reset as well.
            homePageActivity?.giftType = null
            homePageActivity?.giftId = null
            homePageActivity?.navTo = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ties the presenter's teardown to the fragment's own destruction.
        presenter?.onViewDestroy()
    }

    override fun giftDeleted(giftId: Int) {
        // Does nothing when the fragment has no view, because the adapter belongs to the view
        // hierarchy.
        if (view == null) return
        var index = 0
        // Linear scan that compares ids by type. A model of neither type keeps id 0, so it matches
        // only when giftId is 0.
        for (gift in giftListAdapter.items) {
            var id: Int? = 0
            when(gift){
                is BgGifts.Detail -> id = gift.id
                is StandardGifts.Detail -> id = gift.id
            }
            // Only the first matching item is removed. index tracks its position in the adapter
            // for removeItemAt.
            if (id == giftId) {
                giftListAdapter.removeItemAt(index)
                break
            }
            index++
        }
    }

    override fun refreshList() {
        // The adapter is emptied before the fetch, so the next onBindGifts fills it from no rows.
        giftListAdapter.removeAll()
        presenter?.fetchGifts()
    }

    override fun setRefreshing(refresh: Boolean) {
        // swipeRefreshLayout is lateinit, so calling this before onViewCreated throws
        // UninitializedPropertyAccessException.
        swipeRefreshLayout.setRefreshing(refresh)
    }

    override fun emptyStateVisibility(responseCode: Int) {
        // Delayed by 200 ms on the same UI thread, so an addItems posted just before by
        // onBindGifts has already run when the count is read. Visibility depends only on the
        // adapter's item count: for example, 0 items shows the empty layout and 3 items hide it.
        emptyLayout?.postDelayed({
            // The delayed block may run after the view is destroyed, so it checks for a view
            // before touching the adapter.
            if (view == null) return@postDelayed
            emptyLayout?.visibility = if (giftListAdapter.itemCount == 0) View.VISIBLE else View.GONE
        }, 200)
    }
}
