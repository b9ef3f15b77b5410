/*
 * Replacement for card-stack-view's CardStackState: what the top card is doing now.
 */
package com.yuyakaido.android.cardstackview;

public final class CardStackState {
    Status status = Status.Idle;

    public Status getStatus() {
        return status;
    }

    public enum Status {
        Idle, Dragging, AutomaticSwipeAnimating, ManualSwipeAnimating, Canceling;

        public boolean isDragging() {
            return this == Dragging;
        }

        public boolean isBusy() {
            return this != Idle;
        }
    }
}
