/*
 * Shows the user's notifications in a swipe-to-refresh list and opens a detail screen when one is
 * tapped. onCreate wires the views and a NotificationPresenter, then makes the first fetch. The
 * presenter answers through the View callbacks: it appends rows with onBindData, then settles the
 * empty state and the refresh spinner. A pull to refresh clears the adapter before fetching,
 * because onBindData only appends. While the activity is resumed, a local broadcast carrying
 * NOTIFY_ACTION reaches InboxReceiver, which makes the presenter fetch again.
 */
package com.galmebex.ui.notification

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.galmebex.R
import com.galmebex.custom.EmptyStateLayout
import com.galmebex.dao.model.Pagination
import com.galmebex.dao.model.notification.NotificationDetail
import com.galmebex.extension.navigateTo
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.receiver.InboxReceiver
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.notification.detail.NotificationDetailActivity
import com.galmebex.utils.DrawableUtil

/**
 * Notification Activity Class
 */

class NotificationActivity : BaseActivity(), NotificationContract.View {

    /* Global variable */
    private var presenter: NotificationContract.Presenter? = null

    /* Binding UI widgets */
    private lateinit var rvNotification: RecyclerView
    lateinit var layoutManager: LinearLayoutManager
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyLayout: EmptyStateLayout

    /* Pagination variable */
    private var isLoading = false
    var pagination = Pagination()

    /* Get the notification action here */
    companion object {
        // Action a local broadcast must carry to trigger an inbox refresh here; the filter built
        // in onResume matches on this string only.
        const val NOTIFY_ACTION = "com.galmebex.notification"
    }

    /* Variable */
    private lateinit var notificationListAdapter: NotificationListAdapter
    /**
     * Created on the first onResume and reused afterwards, so the instance registered in onResume
     * is the same one unregistered in onPause.
     */
    private var inboxReceiver: InboxReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_notification)

        /* Setup toolbar */
        setUpToolbar(findViewById(R.id.toolbar))

        /* Register MVP */
        presenter = NotificationPresenter(this, dataManager)

        rvNotification = findViewById(R.id.rv_notification)
        layoutManager = LinearLayoutManager(this@NotificationActivity)
        rvNotification.layoutManager = layoutManager

        /* Customization item divider line */
        val dividerItemDecoration = DividerItemDecoration(this, layoutManager.orientation)
        // Tints the divider grey. If the tinted drawable is null, the decoration keeps its default
        // divider, since setDrawable rejects null.
        val dividerDrawable =
            DrawableUtil.applyDrawableColor(ContextCompat.getDrawable(this, R.drawable.simple_divider_line), ContextCompat.getColor(this, R.color.md_grey_200))
        if (dividerDrawable != null) dividerItemDecoration.setDrawable(dividerDrawable)
        rvNotification.addItemDecoration(dividerItemDecoration)

        /* Swipe refresh layout */
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        // Clearing first matters because onBindData appends; without removeAll each pull would
        // show the old rows twice. When offline, the list stays cleared and the empty layout
        // appears.
        swipeRefreshLayout.setOnRefreshListener {
            /* Remove all list view */
            notificationListAdapter.removeAll()
            fetchNotifications()
        }

        /* Empty state layout */
        emptyLayout = findViewById(R.id.empty_layout)

        /* Adapter */
        val onRecyclerViewClickListener = object : OnRecyclerViewClickListener {
            override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
                // While offline a tap only shows a snack bar. Otherwise only NotificationDetail
                // items open the detail screen, passed as a Parcelable under
                // NotificationDetailActivity.NOTIFICATION_DETAIL with request code 10.
                if (!isNetworkConnected) {
                    showSnackBarMessage(getString(R.string.no_network))
                } else if (obj is NotificationDetail) {
                    val bundle = Bundle()
                    bundle.putParcelable(NotificationDetailActivity.NOTIFICATION_DETAIL, obj)
                    navigateTo(this@NotificationActivity, NotificationDetailActivity::class.java, bundle, 10)
                }
            }
        }
        // The adapter starts empty and fills only when the presenter calls onBindData.
        notificationListAdapter = NotificationListAdapter(this, onRecyclerViewClickListener)
        rvNotification.adapter = notificationListAdapter

        /* Fetch Notification Request */
        fetchNotifications()

    }

    /**
     * On new intent here to handle the intent data
     * On activity started top
     */
    override fun onNewIntent(intent: Intent) {
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // first started the activity.
        super.onNewIntent(intent)

        /* Update intent */
        setIntent(intent)
    }

    /**
     * On Inbox Notification Refresh Listener
     */
    private val notificationRefreshListener = object : InboxReceiver.INotificationRefreshListener {
        // Runs when InboxReceiver handles a NOTIFY_ACTION broadcast. It calls the presenter
        // directly rather than going through fetchNotifications.
        override fun refreshInbox(intent: Intent) {
            /* Fetch Notification Request */
            presenter?.fetchNotifications()
        }
    }

    /**
     * Recycle view scroll listener to perform the pagination
     */
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            if (!isLoading && visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0
                    && totalItemCount >= 5) {
                loadMoreItems()
            }
        }
    }

    /**
     * Load more next page item
     */
    private fun loadMoreItems() {
        isLoading = true
        fetchNotifications()
    }

    /**
     * Fetch notifications request
     */
    private fun fetchNotifications() {
        // Offline, no request is made. The spinner stops and the empty state is recomputed from
        // whatever rows the adapter already holds, so a list just cleared by a swipe shows the
        // empty layout.
        if (!isNetworkConnected) {
            showSnackBarMessage(getString(R.string.no_network))
            swipeRefreshing(false)
            emptyStateVisibility(500)
        } else {
            presenter?.fetchNotifications()
        }
    }

    /**
     * Bind notification data into list
     */
    override fun onBindData(list: MutableList<NotificationDetail>) {
        // post queues the add on the main thread after the current layout or scroll pass; rows are
        // always appended, never replaced.
        rvNotification.post {
            notificationListAdapter.addItems(list)
        }
    }

    /**
     * Set load more flag
     */
    override fun setLoading(loading: Boolean) {
        // Stores the flag checked before loading more rows.
        isLoading = loading
    }

    /**
     * Set swipe refresh
     */
    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    /**
     * Bind empty state view visibility
     */
    override fun emptyStateVisibility(responseCode: Int) {
        // responseCode is ignored; only the adapter's row count decides. The 200 ms delay lets the
        // addItems that onBindData posted just before run first. For example, the presenter binds
        // 3 rows and then calls this: the check sees 3 and hides the empty layout.
        emptyLayout.postDelayed({
            emptyLayout.visibility = if (notificationListAdapter.itemCount == 0) View.VISIBLE else View.GONE
        }, 200)
    }

    /**
     * Show a snack bar message
     */
    override fun showSnackBarMessage(message: String) {

        // Requires a view with id coordinatorLayout in the content layout; the snack bar text is
        // forced to white.
        val snackBar = Snackbar.make(findViewById(R.id.coordinatorLayout), message, Snackbar.LENGTH_LONG)
        val sbView = snackBar.view
        val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)

        snackBar.show()
    }

    /**
     * Register the inbox notification receiver
     */
    override fun onResume() {
        super.onResume()

        /* Register the MVP presenter */
        presenter?.onViewAttached(this@NotificationActivity)

        // Registering here and unregistering in onPause limits inbox refreshes to the time the
        // activity is in the foreground.
        val localIntentFilter = IntentFilter(NOTIFY_ACTION)
        if (inboxReceiver == null) {
            inboxReceiver = InboxReceiver(notificationRefreshListener)
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(inboxReceiver!!, localIntentFilter)
    }

    /**
     * Unregister the inbox notification receiver
     */
    override fun onPause() {
        super.onPause()

        if (null != inboxReceiver) {
            // Unregisters the same instance registered in onResume.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(inboxReceiver!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isLoading = false
    }

}
