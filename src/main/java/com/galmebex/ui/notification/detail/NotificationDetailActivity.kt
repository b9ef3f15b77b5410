/*
 * Shows one notification: its title, a date and time line, and its HTML message body rendered in a
 * WebView. onCreate either binds a NotificationDetail passed in the intent or asks
 * NotificationDetailPresenter to fetch one by id. The presenter answers through
 * onBindNotificationDetail or onErrorMessage. Binding also asks the presenter to mark the
 * notification read, and tapped web links leave the app.
 */
package com.galmebex.ui.notification.detail

import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.galmebex.R
import com.galmebex.dao.model.notification.NotificationDetail
import com.galmebex.extension.openChromeBrowser
import com.galmebex.extension.toast
import com.galmebex.ui.base.BaseActivity

class NotificationDetailActivity : BaseActivity(), NotificationDetailContract.View {

    /**
     * Read from the intent extras; 0 means no usable id was supplied.
     */
    private var notificationId: Int = 0
    /**
     * The last detail bound by onBindNotificationDetail.
     */
    private var notificationDetail: NotificationDetail? = null

    private lateinit var textTitle: TextView
    private lateinit var textTime: TextView
    private lateinit var webView: WebView

    /**
     * Created once in onCreate; onResume attaches this view again and onDestroy detaches it.
     */
    private var presenter: NotificationDetailContract.Presenter? = null

    companion object {
        /**
         * Intent extra keys: one for the Parcelable detail and one for the integer id.
         */
        const val NOTIFICATION_DETAIL = "notification_detail"
        const val NOTIFICATION_ID = "notification_id"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_detail_v2)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        webView = findViewById(R.id.web_view)
        webView.isVerticalScrollBarEnabled = false


        val webViewSettings = webView.settings
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        if (Build.VERSION.SDK_INT >= 17)
            webViewSettings.setMediaPlaybackRequiresUserGesture(false)

        webView.webChromeClient = WebChromeClient()
        // Both overloads below apply the same rule. Returning true stops the WebView from loading
        // the URL itself, while a null URL or any other scheme returns false and loads in place.
        webView.webViewClient = object : WebViewClient() {

            // http(s) links are opened in Chrome instead of inside the WebView
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                return if (url?.startsWith("http://") == true || url?.startsWith("https://") == true) {
                    openChromeBrowser(this@NotificationDetailActivity,url)
                    true
                } else {
                    false
                }
            }

            // This request-based overload is the one the platform calls on newer API levels.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url = request?.url?.toString()
                return if (url?.startsWith("http://") == true || url?.startsWith("https://") == true) {
                    openChromeBrowser(this@NotificationDetailActivity,url)
                    true
                } else {
                    false
                }

            }

        }

        webViewSettings.setSupportZoom(false)
        webViewSettings.builtInZoomControls = true

        textTime = findViewById(R.id.text_time)
        textTitle = findViewById(R.id.text_title)


        if (presenter == null) {
            presenter = NotificationDetailPresenter(this, dataManager)
        }

        // Missing extras and a missing key both give 0 here.
        notificationId = intent.extras?.getInt(NOTIFICATION_ID) ?: 0
        val notificationDetail: NotificationDetail? = intent.extras?.getParcelable(NOTIFICATION_DETAIL)


        // A passed detail wins over the id, so no fetch happens. For example, id 5 with no detail
        // calls fetchNotificationDetail(5), while id 0 with no detail toasts and finishes.
        if (notificationDetail != null) {
            onBindNotificationDetail(notificationDetail)
        } else {
            if (notificationId > 0) {
                presenter?.fetchNotificationDetail(notificationId)
            } else {
                showToastMessage("Message not found")
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    override fun onBindNotificationDetail(detail: NotificationDetail) {
        this.notificationDetail = detail
        // When only the detail extra was passed, notificationId is still 0, and that 0 is what
        // gets sent.
        presenter?.updateReadStatus(notificationId)

        textTitle.text = detail.title
       val message =  detail.message
        // The message is inserted as raw HTML inside a minimal document and loaded as UTF-8 with
        // no base URL.
        val html="<html><body>" +
                message+ "</body></html>"
        webView.loadDataWithBaseURL(null,html, "text/html", "UTF-8", null)
        // Null parts become empty strings, so a null date with time "10:30" gives " 10:30" with a
        // leading space.
        textTime.text = String.format(
            "%s %s",
            detail.createdDate ?: "",
            detail.createdTime ?: ""
        )
    }

    /**
     * Called by the presenter when a fetch fails; it shows the text and closes the screen.
     */
    override fun onErrorMessage(message: String) {
        toast(message)
        finish()
    }

}
