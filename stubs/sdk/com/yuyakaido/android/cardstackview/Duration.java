/*
 * Replacement for card-stack-view's Duration: how long a swipe animation takes, in milliseconds.
 */
package com.yuyakaido.android.cardstackview;

public enum Duration {
    Fast(100), Normal(200), Slow(500);

    public final int duration;

    Duration(int duration) {
        this.duration = duration;
    }
}
