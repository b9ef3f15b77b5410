/*
 * Shows a titled section with a horizontal RecyclerView and an action label, inflated into this
 * FrameLayout. init reads the title, list height, action text and action flag from XML attributes
 * when given, then passes them through the setters into the views. A positive list height is
 * applied to the RecyclerView on each size change. recyclerView and textAction are public so
 * callers can attach adapters and listeners.
 */
package com.galmebex.custom

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.galmebex.R
import com.galmebex.utils.ControlUtil
import com.galmebex.utils.DimensionUtil

class HorizontalSectionLayout : FrameLayout {

    private var textSectionTitle: TextView? = null
    private var sectionTitle: String? = null
    private var actionTitle: String? = null
    private var actionEnabled: Boolean = false
    private var listHeight: Float = 0.toFloat()

    lateinit var recyclerView: RecyclerView

    lateinit var textAction: TextView

    /**
     * The setter hides the action with INVISIBLE, so the label still takes up its space in the
     * layout.
     */
    private var isActionEnabled: Boolean
        get() = actionEnabled
        set(actionEnabled) {
            this.actionEnabled = actionEnabled
            textAction.visibility = if (actionEnabled) View.VISIBLE else View.INVISIBLE
        }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // With this as root, inflate attaches the layout to this view and returns this, so the
        // lookups below search the inflated content.
        val rootView = View.inflate(context, R.layout.layout_home_horizontal_item, this)

        textSectionTitle = rootView.findViewById<AppCompatTextView>(R.id.text_section_title)
        recyclerView = rootView.findViewById(R.id.recycler_view)
        textAction = rootView.findViewById<AppCompatTextView>(R.id.text_action)

        ControlUtil.setUpLinearRecyclerView(recyclerView, RecyclerView.HORIZONTAL, true, false)
        // Tells RecyclerView that adapter content changes do not alter its own size, so it can
        // skip a full layout for them.
        recyclerView.setHasFixedSize(true)

        if (attrs != null) {
            // defStyleAttr and defStyleRes are passed as 0, so only the tag's attributes and the
            // theme supply values.
            val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.HorizontalSectionLayout, 0, 0)
            sectionTitle = styledAttributes.getString(R.styleable.HorizontalSectionLayout_sectionTitle)
            // When listHeight is missing, the default is 0 dp converted to pixels. onSizeChanged
            // ignores values that are not positive, so the layout file's height stays.
            listHeight = styledAttributes.getDimension(R.styleable.HorizontalSectionLayout_listHeight, DimensionUtil.dpToPxFloat(context, 0f))
            actionTitle = styledAttributes.getString(R.styleable.HorizontalSectionLayout_actionTitle)
            actionEnabled = styledAttributes.getBoolean(R.styleable.HorizontalSectionLayout_actionEnabled, false)
            // Returns the TypedArray to the system; it must come after all reads.
            styledAttributes.recycle()
        } else {
            // Without XML attributes, the title and action text are empty and listHeight stays 0.
            sectionTitle = ""
            actionTitle = ""
            actionEnabled = false
        }

        setSectionTitle(sectionTitle)
        setActionTitle(actionTitle)
        // Assigning through the property setter makes textAction's visibility match the flag.
        isActionEnabled = actionEnabled
    }

    /**
     * Runs on every size change. Setting the layout params requests a new layout with the fixed
     * list height.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

        if (listHeight > 0) {
            var lp = recyclerView.layoutParams
            // The float is truncated, so 120.7 px becomes 120.
            lp.height = listHeight.toInt()
            recyclerView.layoutParams = lp
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    fun setSectionTitle(sectionTitle: String?) {
        this.sectionTitle = sectionTitle
        textSectionTitle?.text = this.sectionTitle
    }

    /**
     * Keeps a plain-text copy in sectionTitle, while the SPANNABLE buffer keeps the spans on
     * screen.
     */
    fun setSectionTitle(sectionTitle: SpannableString?) {
        this.sectionTitle = sectionTitle.toString()
        textSectionTitle?.setText(sectionTitle, TextView.BufferType.SPANNABLE)
    }

    /**
     * Called only from init.
     */
    private fun setActionTitle(actionTitle: String?) {
        this.actionTitle = actionTitle
        textAction.text = this.actionTitle
    }
}
