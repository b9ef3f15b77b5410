/*
 * A card-styled button whose label comes from an inflated layout and whose background is a state
 * drawable built from one colour. init reads text, corner radius, stroke flag, stroke colour, text
 * colour and background colour from XML, with colorAccent as the background default, then sets the
 * label and builds the background. updateCardBackgroundColor can be called later to rebuild the
 * states: normal and selected use the colour, pressed a colour derived from it with factor 0.8,
 * and disabled light grey. setText keeps mText and the label in step.
 */
package com.galmebex.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.galmebex.R
import com.galmebex.helper.StateDrawableBuilder
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.DrawableUtil

class CardButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    private var mText: String? = null
    private var mCornerRadius = 0f
    private var mStrokeEnabled = false
    private var mStrokeColor = Color.WHITE
    private var mBgColor = 0
    private var textColor: Int
    private var textView: AppCompatTextView
    private val accentColor: Int

    init {
        textView = AppCompatTextView(context)
        textColor = Color.WHITE
        accentColor =
            ColorUtil.getAttributeColor(context, R.attr.colorAccent)
        mBgColor = Color.BLACK
        isEnabled = true
        // The pressed-feedback foreground is set only from Marshmallow; earlier versions get none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            foreground = DrawableUtil.getAttributeDrawable(
                context,
                android.R.attr.selectableItemBackground
            )
        }
        val view = inflate(
            context,
            R.layout.sample_button_text_view_1,
            this
        )
        // This label from the inflated layout is stored in the field a few lines below, replacing
        // the view created first.
        val textView =
            view.findViewById<AppCompatTextView>(android.R.id.text1)
        val textColors = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf()
            ), intArrayOf(
                Color.WHITE,
                ContextCompat.getColor(
                    context,
                    R.color.md_grey_200
                )
            )
        )
        textView.setTextColor(textColors)
        this.textView = textView
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.CardButton)
            mText = a.getString(R.styleable.CardButton_text)
            mCornerRadius = a.getDimension(R.styleable.CardButton_buttonCornerRadius, 0f)
            mStrokeEnabled = a.getBoolean(R.styleable.CardButton_strokeEnabled, false)
            mStrokeColor = if (a.getResourceId(
                    R.styleable.CardButton_textTint,
                    -1
                ) > 0
            ) a.getColor(R.styleable.CardButton_buttonStrokeColor, Color.WHITE) else Color.WHITE
            // Only a colour given as a resource reference is used. A literal colour has no
            // resource id, so getResourceId returns the default -1 and the text stays white.
            textColor = if (a.getResourceId(
                    R.styleable.CardButton_textTint,
                    -1
                ) > 0
            ) a.getColor(R.styleable.CardButton_textTint, Color.WHITE) else Color.WHITE
            // Without this attribute the background falls back to colorAccent, the same as when no
            // attributes are given at all.
            mBgColor = a.getColor(R.styleable.CardButton_bgColor, accentColor)
            a.recycle()
        } else {
            mBgColor = accentColor
        }
        // The given colour replaces white in the state list, so disabled text still turns grey.
        textView.setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()),
            intArrayOf(textColor, ContextCompat.getColor(context, R.color.md_grey_200))))
        setText(mText)
        updateCardBackgroundColor(mBgColor)
    }

    /** Property form of setText, as the screens use it. */
    var text: String?
        get() = mText
        /**
         * The setter gets another JVM name because its default, setText(String), would clash with
         * the setText function below.
         */
        @JvmName("setTextValue") set(value) = setText(value)

    fun setText(text: String?) {
        mText = text
        textView.text = text
    }

    /**
     * Each call builds a new state drawable and replaces the background. The shapes take the
     * card's radius property at call time, so the radius must be set before calling for it to
     * show.
     */
    fun updateCardBackgroundColor(bgColor: Int) {
        mBgColor = bgColor
        val bgDrawable: StateDrawableBuilder = StateDrawableBuilder()
            .setNormalDrawable(
                DrawableUtil.getShapeDrawable(radius, mBgColor)
            ).setDisabledDrawable(
                DrawableUtil.getShapeDrawable(
                    radius,
                    Color.LTGRAY
                )
            )
            .setSelectedDrawable(
                DrawableUtil.getShapeDrawable(radius, mBgColor)
            ).setPressedDrawable(
                DrawableUtil.getShapeDrawable(
                    radius,
                    ColorUtil.manipulateColor(mBgColor, 0.8f)
                )
            )
        background = bgDrawable.build()
    }
}
