/*
 * Replacement for card-stack-view's CardStackView (com.yuyakaido.android:card-stack-view, not
 * served here): a RecyclerView that shows its adapter's items as a stack of cards through a
 * CardStackLayoutManager; swipe() sends the top card off in the manager's swipe direction.
 */
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class CardStackView extends RecyclerView {
    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardStackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Swipes the top card away, when the layout manager lets cards be swiped automatically. */
    public void swipe() {
        if (getLayoutManager() instanceof CardStackLayoutManager) {
            ((CardStackLayoutManager) getLayoutManager()).swipe();
        }
    }
}
