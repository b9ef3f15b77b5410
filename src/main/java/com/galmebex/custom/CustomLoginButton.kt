/*
 * A login button view that inflates its own layout with a label and an image and fills them from
 * XML attributes. Every constructor, including the Lollipop one that takes a default style
 * resource, calls init. init binds both child views before reading buttonText, buttonIcon and
 * buttonBackground. The label always receives the text, with null clearing it, while the icon
 * overrides the layout's image only when one was given.
 */
package com.galmebex.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.galmebex.R

class CustomLoginButton : FrameLayout {
    /**
     * Public and lateinit: both are assigned in init, so callers can change the label and image
     * after construction.
     */
    lateinit var textBtnLabel: AppCompatTextView
    lateinit var btnImage: AppCompatImageView

    private var mButtonText: String? = null
    private var mButtonIcon: Drawable? = null

    @Suppress("unused")
    private var mButtonBackground: Drawable? = null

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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val view = inflate(
            context,
            R.layout.sample_login_btn,
            this
        )
        textBtnLabel =
            view.findViewById(R.id.text_btn_label)
        btnImage =
            view.findViewById(R.id.btn_img)


        if (attrs != null) {
            // Passing 0 for the default style attribute and resource means only the XML attributes
            // apply, with no theme or style defaults.
            val a = context.obtainStyledAttributes(
                attrs, R.styleable.CustomLoginButton, 0, 0
            )

            mButtonText =
                a.getString(R.styleable.CustomLoginButton_buttonText)
            // Same API split as for any drawable attribute: older versions load by resource id
            // through AppCompatResources, and an id of 0 means no icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mButtonIcon = a.getDrawable(R.styleable.CustomLoginButton_buttonIcon)
            } else {
                val iconId = a.getResourceId(R.styleable.CustomLoginButton_buttonIcon, 0)
                if (iconId > 0) {
                    mButtonIcon = AppCompatResources.getDrawable(context, iconId)
                }
            }
            mButtonBackground =
                a.getDrawable(R.styleable.CustomLoginButton_buttonBackground)
            a.recycle()
        } else {
            mButtonText = null
            mButtonBackground = null
            mButtonIcon = null
        }
        textBtnLabel.text = mButtonText
        // Only a given icon replaces the image.
        if (mButtonIcon != null) {
            btnImage.setImageDrawable(mButtonIcon)
        }
    }


}
