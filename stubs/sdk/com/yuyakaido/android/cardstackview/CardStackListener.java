/*
 * Replacement for card-stack-view's CardStackListener: what happens to the top card. onCardSwiped
 * comes after the top position has moved to the next card; onCardAppeared when a card becomes the
 * top card; onCardDragging while the user drags it; onCardCanceled when a drag lets it go back.
 */
package com.yuyakaido.android.cardstackview;

import android.view.View;

public interface CardStackListener {
    void onCardDragging(Direction direction, float ratio);

    void onCardSwiped(Direction direction);

    void onCardRewound();

    void onCardCanceled();

    void onCardAppeared(View view, int position);

    void onCardDisappeared(View view, int position);
}
