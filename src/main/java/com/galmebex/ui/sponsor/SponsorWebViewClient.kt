package com.galmebex.ui.sponsor

import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galmebex.utils.NetworkUtil

class SponsorWebViewClient(private val webView: WebView, private val activity: SponsorDetailActivity) : WebViewClient() {

    /**
     * From API 21, every request is opened in the external browser and true stops the WebView from
     * navigating, so it keeps the description. Earlier APIs use the default handling.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        if (request != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.let {
                NetworkUtil.openChromeBrowser(activity, request.url?.toString())
            }
            return true
        } else {
            return super.shouldOverrideUrlLoading(view, request)
        }

    }
}
