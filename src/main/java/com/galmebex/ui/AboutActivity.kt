/*
 * Shows the about screen: an animated logo, a tappable logo image, a version label and a caption
 * that opens a shop page when tapped. onCreate inflates the layout and stores the two text views
 * in fields. It then calls initSpan, which needs textLink to be set first. initSpan hands the
 * caption to makeUrlSpan, which searches the text case-insensitively and puts a link span and a
 * colour span on each match it finds. Taps on links go through NetworkUtil.openChromeBrowser
 * instead of the span's default handling.
 */
package com.galmebex.ui

import android.graphics.Color
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.galmebex.R
import com.galmebex.extension.onBindGifImage
import com.galmebex.ui.base.BaseActivity
import com.galmebex.utils.DimensionUtil
import com.galmebex.utils.NetworkUtil
import com.galmebex.utils.VerticalImageSpan
import kotlinx.android.synthetic.main.activity_about.*
import java.util.Locale
import java.util.regex.Pattern

class AboutActivity : BaseActivity() {
    /**
     * Both views are assigned in onCreate before initSpan runs; reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var textLink: TextView
    private lateinit var textFooterContent: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // The decor view gets the card background colour before super.onCreate and before the
        // layout is set.
        val decorView = window.decorView
        decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.card_background_color))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setUpToolbar(toolbar)
        toolbar.setTitle(R.string.about_galmebex)

        img_logo.onBindGifImage("file:///android_asset/galmebex_2.gif")
        textLink = text_link
        textFooterContent = text_product

        img_q.setOnClickListener {
            NetworkUtil.openChromeBrowser(context = this, url = getString(R.string.q_website_url))
        }

        // The version is a literal string, so the label always reads "Version 1.0.18"; the default
        // locale does not change how a plain %s is formatted.
        text_version.text =
                String.format(Locale.getDefault(), "Version %s", "1.0.18")
        // Has to come after textLink is assigned above, because initSpan reads it.
        initSpan()
    }

    private fun initQinnovationLink() {
        val url = getString(R.string.q_website_url)
        val qinSpan = object : URLSpan(url) {
            override fun onClick(widget: View) {
                NetworkUtil.openChromeBrowser(this@AboutActivity, url = url)
            }
        }

        val imageSize = DimensionUtil.dpToPxFloat(context = this, dp = 20f)
        val spannable = SpannableStringBuilder("A product of  ")
        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_img_q_svg)
        if (drawable != null) {
            drawable.setBounds(0, -8, (imageSize * 6.3F).toInt(), (imageSize * 0.7F).toInt())
            val wrappedDrawable = DrawableCompat.wrap(drawable)
            if (wrappedDrawable != null) {
                val span = VerticalImageSpan(wrappedDrawable)
                spannable.setSpan(span, 13, 14, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                spannable.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        NetworkUtil.openChromeBrowser(this@AboutActivity, url = url)
                    }
                }, 13, 14, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        spannable.append("\nAll rights reserved.")
        textFooterContent.setText(spannable, TextView.BufferType.SPANNABLE)
        textFooterContent.movementMethod = object : LinkMovementMethod() {
            // Clears the selection and hides the click highlight on touch
            override fun onTouchEvent(widget: TextView?, buffer: Spannable, event: MotionEvent): Boolean {
                Selection.removeSelection(buffer)
                widget?.highlightColor = Color.argb(0, 0, 0, 0)
                return super.onTouchEvent(widget, buffer, event)
            }
        }
        val content = (textFooterContent.text as Spannable)
        val pattern = Pattern.compile("(" + "www.devstudio.example" + ")", Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(content)

        while (matcher.find()) {
            try {
                content.setSpan(qinSpan, matcher.start(), matcher.end(), 0)
            } catch (exception: Exception) {
                Log.e("Home.UrlSpan", "####FindText failed " + exception.message)
            }
        }
    }

    private fun initDevelopmentSpan() {
        val qinSpan = object : URLSpan(getString(R.string.q_website_url)) {
            override fun onClick(widget: View) {
                NetworkUtil.openChromeBrowser(context = this@AboutActivity, url = url)
            }
        }
        val contentString = SpannableString(getString(R.string.designed_amp_developed_by_q))
        textFooterContent.setText(contentString, TextView.BufferType.SPANNABLE)
        textFooterContent.movementMethod = LinkMovementMethod.getInstance()
        val content = (textFooterContent.getText() as Spannable)
        makeUrlSpan(content, "devstudio.example", qinSpan, Color.BLUE)
    }

    private fun initSpan() {
        // onClick is overridden so a tap opens the shop page through NetworkUtil instead of
        // URLSpan's default view intent.
        val linkSpan = object : URLSpan("https://shop.example/") {
            override fun onClick(widget: View) {
                NetworkUtil.openChromeBrowser(this@AboutActivity, url = "https://shop.example/")
            }
        }
        val contentSpanString = getString(R.string.caption_link_galmebex)
        // The SPANNABLE buffer type makes the TextView hold a Spannable, which the cast below
        // relies on. LinkMovementMethod is what sends taps to the clickable spans.
        textLink.setText(contentSpanString, TextView.BufferType.SPANNABLE)
        textLink.movementMethod = LinkMovementMethod.getInstance()
        val content = (textLink.text as Spannable)

        // The caption string itself is passed as the search text, so the link goes on each
        // occurrence of the whole caption within the view's text.
        makeUrlSpan(content, contentSpanString, linkSpan, Color.BLUE)
    }

    /**
     * Compiles subString, wrapped in a capture group, as a case-insensitive regular expression.
     * Each match gets span and a new ForegroundColorSpan of color, both set with flags 0. If
     * setSpan throws, the error is logged and the search moves on to the next match. If nothing
     * matches, content is left unchanged.
     */
    private fun makeUrlSpan(content: Spannable, subString: String, span: URLSpan, color: Int) {
        val pattern = Pattern.compile(
                "(" + subString + ")",
                Pattern.CASE_INSENSITIVE
        )
        val matcher = pattern.matcher(content)

        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            try {
                content.setSpan(span, start, end, 0)
                content.setSpan(ForegroundColorSpan(color), start, end, 0)
                Log.d(
                        "UrlSpan",
                        "#### Found Text ->" + content.subSequence(start, end).toString() +
                                "- Start = " + start + " - End = " + end
                )
            } catch (exception: Exception) {
                Log.e("UrlSpan", "FindText failed " + exception.message)
            }
        }
    }
}
