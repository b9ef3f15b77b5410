package com.galmebex.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.util.TypedValue
import androidx.core.content.ContextCompat
import java.util.regex.Pattern

/**
 * Colours read from the theme, and the coloured, bold and link spans the screens put in their texts.
 */
object ColorUtil {

    /**
     * Colour of a theme attribute such as R.attr.colorAccent; a colour resource is resolved, a
     * literal colour is returned as is.
     */
    @JvmStatic
    fun getAttributeColor(context: Context, attr: Int): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attr, typedValue, true)
        return if (typedValue.resourceId != 0) ContextCompat.getColor(context, typedValue.resourceId)
        else typedValue.data
    }

    /**
     * Darkens the colour: each of red, green and blue is multiplied by [factor], alpha is kept.
     */
    @JvmStatic
    @JvmOverloads
    fun manipulateColor(color: Int, factor: Float = 0.8f): Int {
        val a = Color.alpha(color)
        val r = Math.round(Color.red(color) * factor)
        val g = Math.round(Color.green(color) * factor)
        val b = Math.round(Color.blue(color) * factor)
        return Color.argb(a, r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
    }

    /**
     * Colours every occurrence of [filter] in [text], ignoring case (the search highlight).
     */
    @JvmStatic
    fun getSpanText(text: String, filter: String, color: Int): SpannableString {
        val spannable = SpannableString(text)
        if (filter.isEmpty()) return spannable
        var start = text.indexOf(filter, 0, true)
        while (start >= 0) {
            spannable.setSpan(ForegroundColorSpan(color), start, start + filter.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(filter, start + filter.length, true)
        }
        return spannable
    }

    /**
     * [text] with the first occurrence of [boldPart] in bold; the result is a Spannable.
     */
    @JvmStatic
    fun getBoldSpanText(text: String, boldPart: String?): CharSequence {
        val spannable = SpannableString(text)
        if (boldPart.isNullOrEmpty()) return spannable
        val start = text.indexOf(boldPart)
        if (start >= 0) {
            spannable.setSpan(StyleSpan(Typeface.BOLD), start, start + boldPart.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    /**
     * [text] followed by a "T&C" link: clicking it runs [span], and it is drawn in [color].
     */
    @JvmStatic
    fun getTCSpan(text: String, color: Int, span: URLSpan): CharSequence {
        val builder = SpannableStringBuilder(text).append(" ")
        val start = builder.length
        builder.append(TC_LABEL)
        builder.setSpan(span, start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    /**
     * [text] in which [linkText] is a link in [color] that runs [span] when clicked.
     */
    @JvmStatic
    fun getURLSpan(text: String, linkText: String, span: URLSpan, color: Int): CharSequence {
        val spannable = SpannableString(text)
        makeUrlSpan(spannable, linkText, span, color)
        return spannable
    }

    /**
     * Makes every occurrence of [subString] in [content] (ignoring case) a link in [color]. A span
     * object can be set once, so when [subString] occurs more than once only the last occurrence
     * stays clickable, while all of them are coloured.
     */
    @JvmStatic
    fun makeUrlSpan(content: Spannable, subString: String, span: URLSpan, color: Int) {
        if (subString.isEmpty()) return
        val matcher = Pattern.compile(subString, Pattern.LITERAL or Pattern.CASE_INSENSITIVE).matcher(content)
        while (matcher.find()) {
            content.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.setSpan(ForegroundColorSpan(color), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private const val TC_LABEL = "T&C"
}
