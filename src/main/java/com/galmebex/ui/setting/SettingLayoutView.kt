/*
 * Reusable settings row: a white FrameLayout that inflates the setting item layout into itself. It
 * reads title, subtitle and icon from its XML attributes once in init and applies them to the
 * inner title, subtitle and icon views.
 */
package com.galmebex.ui.setting

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.galmebex.R

class SettingLayoutView : FrameLayout {

    private var mTitle: String? = null
    private var mSubTitle: String? = null
    private var mIconDrawable: Drawable? = null

    private lateinit var textTitle: TextView
    private lateinit var textSubTitle: TextView
    private lateinit var imgIcon: ImageView

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        setBackgroundColor(Color.WHITE)
        // Inflating with this as root attaches the item layout as a child, so the lookups below
        // search inside this row.
        val view = View.inflate(context, R.layout.layout_setting_item_view_1, this)
        textTitle = view.findViewById(R.id.text_title)
        textSubTitle = view.findViewById(R.id.text_sub_title)
        imgIcon = view.findViewById(R.id.img_arrow)

        // The one-argument constructor passes null attrs, so all three values come out unset and
        // the row shows an empty title with the subtitle hidden.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingLayoutView)
        if (typedArray != null) {
            this.mTitle = typedArray.getString(R.styleable.SettingLayoutView_settingTitle)
            this.mSubTitle = typedArray.getString(R.styleable.SettingLayoutView_subTitle)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.mIconDrawable = typedArray.getDrawable(R.styleable.SettingLayoutView_settingIcon)
            } else {
                // Below API 21 the icon is resolved by resource id; 0 means the attribute is
                // absent, so the icon stays null.
                val resId = typedArray.getResourceId(R.styleable.SettingLayoutView_settingIcon, 0)
                if (resId > 0) {
                    this.mIconDrawable = AppCompatResources.getDrawable(context, resId)
                }
            }
            typedArray.recycle()
        }
        setTitle(mTitle)
        setSubTitle(mSubTitle)
        setIcon(mIconDrawable)
    }

    private fun setTitle(value: String?) {
        mTitle = value
        textTitle.text = value
    }

    private fun setSubTitle(value: String?) {
        mSubTitle = value
        textSubTitle.text = value
        // A null or empty subtitle collapses its view, for example when subTitle is not set in
        // XML.
        textSubTitle.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun setIcon(value: Drawable?) {
        // Without an icon attribute the image view keeps whatever the inflated layout gives it.
        if (value == null) {
            return
        }
        mIconDrawable = value
        imgIcon.setImageDrawable(value)
    }

}
