/*
 * Default WebChromeClient with no overrides, set on the sponsor WebView.
 */
package com.galmebex.ui.sponsor

import android.webkit.WebChromeClient

class SponsorWebChromeClient : WebChromeClient()
