package com.galmebex.ui.sponsor

import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galmebex.utils.NetworkUtil

class SponsorWebViewClient(private val webView: WebView, private val activity: SponsorDetailActivity) : WebViewClient() {

    /**
     * Every request is opened in the external browser and true stops the WebView from navigating,
     * so it keeps the description. The WebView calls this form from API 24, the url form below
     * before it.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        if (request != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkUtil.openChromeBrowser(activity, request.url?.toString())
            return true
        } else {
            return super.shouldOverrideUrlLoading(view, request)
        }

    }

    @Suppress("DEPRECATION", "OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        NetworkUtil.openChromeBrowser(activity, url)
        return true
    }
}
