/*
 * A compound view that inflates an icon-plus-label layout into itself and configures it from XML
 * attributes: label, icon drawable, checked and checkable flags, and an icon tint. Every
 * constructor funnels into init, which reads the attributes, shows checked as the selected state,
 * and gives the icon an enabled/disabled colour state with grey for disabled. setEnabled forwards
 * the flag to the icon so that its colour follows the button, while the text calls go straight to
 * the inflated label.
 */
package com.galmebex.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.galmebex.R
import com.galmebex.extension.applyImageEnableColorState
import com.galmebex.utils.ColorUtil

class ActionButton : FrameLayout {
    private lateinit var view: View
    private var imgIcon: AppCompatImageView? = null
    private var mIconDrawable: Drawable? = null
    /**
     * null marks that no tint attribute was given; init() then falls back to the theme's
     * colorAccent.
     */
    private var mIconTintColor: Int? = null
    private lateinit var textView: AppCompatTextView
    private var textTitle: String? = null
    private var checkable = false
    private var checked = false


    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    /**
     * Must run before any text access, since textView is lateinit and assigned only here; all
     * three constructors call it.
     */
    fun init(context: Context, attrs: AttributeSet?) {
        isEnabled = true
        view = inflate(
            context,
            R.layout.layout_icon_text,
            this
        )
        imgIcon =
            view.findViewById(R.id.colorChange)
        textView =
            view.findViewById(R.id.icon_title)
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.ActionButton)
            textTitle = a.getString(R.styleable.ActionButton_label)
            // From Lollipop the drawable is resolved directly; older versions load it by resource
            // id through AppCompatResources, which can inflate vector drawables there. An id of 0
            // means no icon, leaving mIconDrawable null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mIconDrawable =
                    a.getDrawable(R.styleable.ActionButton_iconSrc)
            } else {
                val iconDrawableId = a.getResourceId(
                    R.styleable.ActionButton_iconSrc,
                    0
                )
                if (iconDrawableId > 0) {
                    mIconDrawable = AppCompatResources.getDrawable(context, iconDrawableId)
                }
            }
            checked = a.getBoolean(R.styleable.ActionButton_checked, false)
            checkable = a.getBoolean(R.styleable.ActionButton_checkable, false)
            // hasValue separates an absent attribute from a given one, so a tint of 0
            // (transparent) still counts as given and does not fall back to colorAccent.
            if (a.hasValue(R.styleable.ActionButton_iconTintColor)) mIconTintColor = a.getColor(R.styleable.ActionButton_iconTintColor, 0)
            // The TypedArray is recycled only after every attribute has been read from it.
            a.recycle()
        }
        isSelected = checked
        setText(textTitle)
        if (mIconTintColor != null) {
            imgIcon?.applyImageEnableColorState(mIconTintColor!!, Color.GRAY)
        } else {
            imgIcon?.applyImageEnableColorState(ColorUtil.getAttributeColor(context, R.attr.colorAccent), Color.GRAY)
        }
        // With no icon attribute the image keeps whatever the inflated layout set.
        if (mIconDrawable != null) {
            imgIcon?.setImageDrawable(mIconDrawable)
        }
    }

    /**
     * Keeps the icon's enabled state, and with it the tint, in step with the button; the label's
     * enabled state is left as it is.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        imgIcon?.isEnabled = enabled
    }
    /** Property form of setText, as the screens use it. */
    var text: String?
        get() = textView.text?.toString()
        /**
         * The setter gets another JVM name because its default, setText(String), would clash with
         * the setText function below.
         */
        @JvmName("setTextValue") set(value) = setText(value)

    fun setText(text: String?){
        textView.text = text
    }

    fun setTextColor(colorStateList: ColorStateList) {
        textView.setTextColor(colorStateList)
    }
    companion object {
        private const val TAG = "ActionButton"
    }
}
