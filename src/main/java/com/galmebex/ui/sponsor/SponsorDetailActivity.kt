/*
 * Shows one sponsor: the image, its name and an HTML description. onCreate reads a positive
 * sponsor id from the intent, then addListener wires the views and asks SponsorDetailPresenter to
 * fetch. The presenter answers through the View callbacks below. Without a valid id, a dialog that
 * finishes the screen is shown instead. In that case the views stay unbound and no presenter
 * exists, so the presenter calls in onResume and onDestroy do nothing.
 */
package com.galmebex.ui.sponsor

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.galmebex.R
import com.galmebex.dao.model.sponsor.Data
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.extension.showAlertDialog
import com.galmebex.ui.base.BaseActivity
import com.galmebex.utils.NetworkUtil

class SponsorDetailActivity : BaseActivity(), SponsorDetailContract.View {

    companion object {
        const val SPONSOR_ID = "sponsor_id"
    }

    private var nestedScroll: NestedScrollView? = null
    /**
     * Null when the intent has no extras; a missing or non-positive id sends onCreate to the
     * not-found dialog.
     */
    private var sponsorId: Int? = 0
    private var presenter: SponsorDetailContract.Presenter? = null

    private lateinit var progressBar: ProgressBar
    /**
     * Last bound sponsor; the image click reads its url, so taps before data arrives or with an
     * empty url do nothing.
     */
    private var sponsorDetail: Data? = null
    private lateinit var imgSponsor: ImageView
    private lateinit var textTitle: TextView
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_color))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sponsor_detail)
        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setUpToolbar(toolbar)
        sponsorId = intent?.extras?.getInt(SPONSOR_ID, 0)
        if (sponsorId != null && sponsorId!! > 0) {
            addListener()
            return
        }
        showAlertDialog(message = "Sponsor details not found", onClickListener = object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, pos: Int) {
                finish()
            }
        })

    }

    private fun addListener() {
        progressBar = findViewById(R.id.progress_bar)
        var imgView: ImageView = findViewById(R.id.img_sponsor)
        imgView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var url = sponsorDetail?.url
                if ((!url.isNullOrEmpty())) {
                    NetworkUtil.openChromeBrowser(this@SponsorDetailActivity, url)
                }
            }
        })
        imgSponsor = imgView
        textTitle = findViewById(R.id.text_title)

        webView = findViewById(R.id.web_view)
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        //it is to show videos without user click
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.mediaPlaybackRequiresUserGesture = false
        }
        // This client hands links tapped inside the description to the external browser instead of
        // loading them in the WebView.
        webView.webViewClient = SponsorWebViewClient(webView, this)
        webView.webChromeClient = SponsorWebChromeClient()
        settings.setSupportZoom(false)
        settings.builtInZoomControls = true

        // Created here, before onResume calls onViewAttached, so the fetch below starts as soon as
        // the views are set up.
        presenter = SponsorDetailPresenter(this, dataManager)
        if (isNetworkConnected()) {
            presenter?.fetchSponsorDetails(sponsorId ?: 0)
        } else {
            // When offline, a message is shown instead of fetching, and the progress bar is not
            // touched.
            showDialogMessage(getString(R.string.msg_no_connection))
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

    override fun onBindSponsorDetail(data: Data) {
        sponsorDetail = data
        onBindThumbnailImage(imgSponsor, data.image)
        textTitle.text = data.name
        // Turning a null description into an empty string makes the bytes below non-null, and the
        // WebView then loads an empty page.
        if (data.description.isNullOrEmpty()) {
            data.description = ""
        }
        // Passing the HTML as base64 keeps characters such as # and % from being read as URL
        // syntax by loadData; for example "<p>Hi</p>" is sent as "PHA+SGk8L3A+".
        val encodedData = Base64.encodeToString(data.description?.toByteArray(), Base64.NO_PADDING)
        webView.loadData(encodedData, "text/html", "base64")
    }

    override fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    override fun showDialogMessage(message: String) {
        showAlertDialog(message = message)
    }
}
