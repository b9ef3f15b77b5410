/*
 * Wraps an AutoCompleteTextView from an inflated layout in a rounded container with a clear
 * button, an optional action icon and an error label. init reads XML attributes into the m-fields,
 * tints the buttons, builds the container's state background and wires focus and text listeners.
 * It then pushes the text, hint, IME options, input type, line count and enabled state into the
 * edit text. The input type decides what the action icon does: toggle password visibility, forward
 * taps to the listener from setActionClickListener, or stay hidden. An error puts this view into
 * the selected state, which reaches the container background as a red border.
 */
package com.galmebex.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import com.google.android.material.textfield.TextInputLayout
import com.galmebex.R
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.DrawableUtil

class FormEditText: FrameLayout {

    /*
        region Properties
     */

    private var mCornerRadius = 14f

    private var mLines = 1

    /**
     * Public and nullable; init assigns it from the child with id android.R.id.edit, and every use
     * goes through a safe call.
     */
    var editText: AutoCompleteTextView? = null

    private lateinit var btnClear: AppCompatImageView

    private lateinit var btnAction: AppCompatImageView

    private var mInputType = InputType.TYPE_CLASS_TEXT

    private var mImeOptions = EditorInfo.IME_ACTION_DONE

    private var mInputEnabled = true

    /**
     * This grey is kept only for views built in code; when XML attributes exist, init replaces it
     * with the tintColor attribute or, failing that, the resolved colorAccent.
     */
    private var mTintColor = ContextCompat.getColor(context, R.color.md_grey_300)

    private var mDefaultBgColor = ContextCompat.getColor(context, R.color.card_background_color)

    /**
     * Initial text and hint read from XML; init applies them once through setText and setHint.
     */
    private var mInputValue: String? = null

    private var mHintValue: String? = null

    private var til: TextInputLayout? = null

    private lateinit var textErrorMessage: AppCompatTextView

    private var onActionClickListener: View.OnClickListener? = null

    /*
        endregion

        region Constructors
     */

    constructor(context: Context): super(context) {
        // Views built in code pass null attrs, so every m-field keeps its initializer; those
        // initializers have already run because they follow the super call.
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /***
        Initialize View.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        // Inflating with this as root attaches the layout's children directly to this FrameLayout
        // and returns this, so rootView is the view itself.
        val rootView = View.inflate(context, R.layout.layout_form_edit_text, this)
        editText = rootView.findViewById(android.R.id.edit)
        til = rootView.findViewById(R.id.til)
        btnClear = rootView.findViewById<AppCompatImageView>(R.id.btn_clear).apply {
            setOnClickListener {
                // Calls this class's setText, which empties the field and also hides the clear
                // button.
                setText(null)
            }
            // Starts unselected so the clear icon is grey until the edit text gains focus.
            isSelected = false
        }

        btnAction = rootView.findViewById(R.id.btn_action)
        textErrorMessage = rootView.findViewById<AppCompatTextView>(R.id.text_err_msg).apply {
            visibility = View.GONE
        }

        // Without attrs this block is skipped; missing attributes fall back to the defaults given
        // in each call, and recycle must follow the last read.
        attrs?.let { attributes ->
            val array = context.obtainStyledAttributes(attributes, R.styleable.FormEditText)
            mInputValue = array.getString(R.styleable.FormEditText_android_text)
            mHintValue = array.getString(R.styleable.FormEditText_android_hint)
            mInputType = array.getInt(R.styleable.FormEditText_android_inputType, InputType.TYPE_CLASS_TEXT)
            mLines = array.getInt(R.styleable.FormEditText_android_lines, 1)
            mImeOptions = array.getInt(R.styleable.FormEditText_android_imeOptions, mImeOptions)
            mTintColor = array.getColor(R.styleable.FormEditText_tintColor, ColorUtil.getAttributeColor(context, R.attr.colorAccent))
            mDefaultBgColor = array.getColor(R.styleable.FormEditText_bgColor, ContextCompat.getColor(context, R.color.card_background_color))
            mInputEnabled = array.getBoolean(R.styleable.FormEditText_inputEnabled, true)
            array.recycle()
        }

        // The background goes on the inner container, which receives this view's selected state
        // through dispatchSetSelected and so shows the red error stroke.
        ViewCompat.setBackground(rootView.findViewById<ConstraintLayout>(R.id.edit_container), getStateDrawable())

        val grayColor = ContextCompat.getColor(context, R.color.md_grey_500)

        // API 21 and above take a tint list on the view; older versions get a colour filter of the
        // same colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnAction.imageTintList = ColorStateList.valueOf(mTintColor)
        } else {
            btnAction.setColorFilter(mTintColor, PorterDuff.Mode.SRC_ATOP)
        }

        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                // The first matching row wins: a disabled button is grey even when selected, a
                // focused (selected) one takes mTintColor, and any other is grey.
                btnClear.imageTintList = ColorStateList(
                        arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf(android.R.attr.state_selected), intArrayOf(-android.R.attr.state_selected)),
                        intArrayOf(grayColor, mTintColor, grayColor))
            }
            else -> ImageViewCompat.setImageTintList(btnClear, ColorStateList(
                        arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf(android.R.attr.state_selected), intArrayOf(-android.R.attr.state_selected)),
                        intArrayOf(grayColor, mTintColor, grayColor))
                )
        }

        // Focus drives the clear button's selected state, and with it the tint row chosen above.
        editText?.onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            btnClear.isSelected = hasFocus
        }

        editText?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val value = s.toString()
                // For example, typing "a" into an enabled field shows the button, and deleting
                // that last character hides it again.
                btnClear.visibility = when(value.isNotEmpty() && isEnabled) {
                    true -> View.VISIBLE
                    else -> View.GONE
                }

                if (!isSelected) {
                    isSelected = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // By now mInputType already holds the XML value, so setText's TYPE_NULL check sees it;
        // isEnabled is applied last so it reaches the children only after they are configured.
        setText(mInputValue)
        setHint(mHintValue)
        setImeOptions(mImeOptions)
        setInputType(mInputType)
        editText?.setLines(mLines)
        isEnabled = mInputEnabled
    }

    /*
        endregion

        region Overrides
     */

    override fun setEnabled(enabled: Boolean) {
        // ViewGroup does not pass enabled state to its children, so the edit text and both buttons
        // are set one by one; the clear button's tint turns grey when disabled.
        super.setEnabled(enabled)
        editText?.isEnabled = enabled
        btnClear.isEnabled = enabled
        btnAction.isEnabled = enabled
    }

    override fun dispatchSetSelected(selected: Boolean) {
        // The error state reaches the container's background; the buttons keep their own selected
        // state, which shows the password toggle and the focus tint.
        val actionSelected = btnAction.isSelected
        val clearSelected = btnClear.isSelected
        // Super sets every child's selected state, so both buttons are read before it and restored
        // after it.
        super.dispatchSetSelected(selected)
        btnAction.isSelected = actionSelected
        btnClear.isSelected = clearSelected
    }

    /*
        endregion

        region Private Methods
     */

    private fun getStateDrawable(): Drawable {
        // Normal state: the corner radius and background colour with 0 as the third argument and
        // the background colour again as the fourth.
        val normalStateDrawable = DrawableUtil.getShapeDrawable(mCornerRadius, mDefaultBgColor, 0, mDefaultBgColor)

        // Selected (error) state: the same shape with 3 as the third argument and red as the
        // fourth.
        val selectedStateDrawable = DrawableUtil.getShapeDrawable(mCornerRadius, mDefaultBgColor, 3, ContextCompat.getColor(context, R.color.md_red_500))

        return StateListDrawable().apply {
            setEnterFadeDuration(200)
            setExitFadeDuration(200)
            // A StateListDrawable uses the first matching entry, so the selected state must come
            // before the empty catch-all, which matches every state.
            addState(intArrayOf(android.R.attr.state_selected), selectedStateDrawable)
            addState(IntArray(0), normalStateDrawable)
        }
    }

    private fun setImeOptions(imeOptions: Int) {
        editText?.imeOptions = imeOptions
    }

    private fun setInputType(inputType: Int) {
        editText?.inputType = inputType

        when (inputType) {
            // Only the exact combined value matches; a password type carrying extra flags falls
            // through to the else branch.
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD -> {
                editText?.isLongClickable = false
                // Re-applies the current typeface with the normal style after the password input
                // type is set.
                editText?.setTypeface(editText?.typeface, Typeface.NORMAL)
                btnAction.apply {
                    setImageDrawable(ContextCompat.getDrawable(context, R.drawable.password_visibility_selector))
                    setOnClickListener { view ->
                        this.isSelected.let { visible ->
                            val currentType = if (visible) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            editText?.inputType = currentType
                            isSelected = !isSelected
                        }
                        // The external listener is read at click time, so setActionClickListener
                        // may be called after init and still take effect.
                        onActionClickListener?.onClick(view)
                    }
                }
            }
            // Matches both the full date type and the bare date variation without its class bits.
            InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE, InputType.TYPE_DATETIME_VARIATION_DATE -> {
                editText?.isLongClickable = false
                // With focus disabled no keyboard opens, so a tap on the field only fires its
                // click listener.
                editText?.isFocusable = false
                editText?.isFocusableInTouchMode = false
                btnAction.apply {
                    setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_event_black_24dp))
                    val clickListener = View.OnClickListener { view ->
                        onActionClickListener?.onClick(view)
                    }
                    setOnClickListener(clickListener)
                    // Both the icon and the field forward taps to the same external listener, for
                    // example to open a date picker.
                    editText?.setOnClickListener(clickListener)
                }
            }
            // TYPE_NULL shows a dropdown arrow and routes taps the same way as the date case.
            InputType.TYPE_NULL -> {
                editText?.isLongClickable = false
                editText?.isFocusable = false
                editText?.isFocusableInTouchMode = false
                btnAction.apply {
                    setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_down_spinner_svg))
                    val clickListener = View.OnClickListener { view ->
                        onActionClickListener?.onClick(view)
                    }
                    setOnClickListener(clickListener)
                    editText?.setOnClickListener(clickListener)
                }
            }
            else -> {
                // Any other input type has no action, so the icon is cleared and removed from
                // layout.
                btnAction.setImageDrawable(null)
                btnAction.visibility = View.GONE
            }
        }
    }

    private fun setHint(hint: String?) {
        editText?.hint = hint
    }

    /*
        endregion

        region Public Methods
     */

    fun setText(text: String?) {
        editText?.setText(text)
        // For example, "abc" in an enabled text field shows the button, while null, "", a disabled
        // view or TYPE_NULL hides it.
        btnClear.visibility = when(text.isNullOrEmpty() || !isEnabled || mInputType == InputType.TYPE_NULL) {
            true -> View.GONE
            else -> View.VISIBLE
        }
    }

    fun setError() {
        // Marks the error border only and leaves the message label unchanged.
        isSelected = true
    }

    fun setError(message: String?) {
        // An empty or null message clears the border and hides the label; any other text shows
        // both.
        isSelected = when {
            message.isNullOrEmpty() -> false
            else -> true
        }
        textErrorMessage.text = message
        textErrorMessage.visibility = when {
            message.isNullOrEmpty() -> View.GONE
            else -> View.VISIBLE
        }
    }

    /** Property forms of getText() and setError(String?), as the screens use them. */
    val text: String
        /**
         * The JVM name avoids a clash with the explicit getText() function, which has the same
         * signature.
         */
        @JvmName("textValue") get() = getText()

    var error: String? = null
        /**
         * Stores the value and shows it through setError; the JVM name avoids a clash with
         * setError(String?).
         */
        @JvmName("setErrorValue") set(value) {
            field = value
            setError(value)
        }

    fun getText(): String {
        // Returns the text trimmed of leading and trailing whitespace, so "  ab " yields "ab".
        return editText?.text.toString().trim()
    }

    fun setOnEditorActionListener(onEditorActionListener: TextView.OnEditorActionListener) {
        // Passed straight to the edit text, so the listener receives the IME action chosen by
        // setImeOptions.
        editText?.setOnEditorActionListener(onEditorActionListener)
    }

    fun setActionClickListener(listener: OnClickListener) {
        // Only the password, date and TYPE_NULL branches of setInputType call this listener.
        onActionClickListener = listener
    }

    /*
        endregion
     */

    companion object {
        private const val TAG = "FormEditText"
    }
}
