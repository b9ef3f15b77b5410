package com.galmebex.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.galmebex.R;

/**
 * Empty-state panel shown in place of a list or a screen's content: a title, a subtitle and an
 * optional button, centred. The texts come from the layout ({@code app:title}, {@code app:subTitle})
 * or from code. A text left empty is not shown; the button shows once setButton gives
 * it a label and a listener. Written in Java so that screens can use both setTitle(..) and
 * {@code title = ..}.
 */
public class EmptyStateLayout extends FrameLayout {

    private final AppCompatTextView textTitle;
    private final AppCompatTextView textSubTitle;
    private final AppCompatButton button;

    public EmptyStateLayout(Context context) {
        this(context, null);
    }

    public EmptyStateLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyStateLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setPadding(padding, padding, padding, padding);

        textTitle = new AppCompatTextView(context);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textTitle.setTypeface(textTitle.getTypeface(), Typeface.BOLD);
        textTitle.setGravity(Gravity.CENTER);
        textTitle.setVisibility(View.GONE);

        textSubTitle = new AppCompatTextView(context);
        textSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textSubTitle.setGravity(Gravity.CENTER);
        textSubTitle.setPadding(0, padding / 3, 0, 0);
        textSubTitle.setVisibility(View.GONE);

        button = new AppCompatButton(context);
        button.setVisibility(View.GONE);

        container.addView(textTitle);
        container.addView(textSubTitle);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        container.addView(button, buttonParams);

        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyStateLayout);
        setTitle(a.getString(R.styleable.EmptyStateLayout_title));
        setSubTitle(a.getString(R.styleable.EmptyStateLayout_subTitle));
        a.recycle();
    }

    public String getTitle() {
        return textTitle.getText().toString();
    }

    public void setTitle(@Nullable String title) {
        setText(textTitle, title);
    }

    public String getSubTitle() {
        return textSubTitle.getText().toString();
    }

    public void setSubTitle(@Nullable String subTitle) {
        setText(textSubTitle, subTitle);
    }

    /**
     * Shows the button with {@code text}; a click runs {@code listener}.
     */
    public void setButton(String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    private static void setText(AppCompatTextView view, @Nullable String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
