/*
 * Replacement for card-stack-view's CardStackLayoutManager (com.yuyakaido.android:card-stack-view,
 * not served here). It lays out the adapter's items from the top position on as a stack: the top
 * card fills the view, up to visibleCount - 1 cards under it are scaled down by scaleInterval per
 * step and shifted by translationInterval dp towards stackFrom. swipe() (through CardStackView)
 * animates the top card off in the SwipeAnimationSetting's direction; where the swipeable method
 * allows it the user can drag the top card, and letting go past swipeThreshold (a share of the
 * view's width or height) swipes it in the dragged direction, short of it brings it back. The
 * CardStackListener hears of each step (see CardStackListener).
 */
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the top card moves while it is dragged: the cards under it keep the scale and shift set at
 * layout until the swipe ends, while the library grows them towards the next step as the drag goes
 * on. StackFrom values other than Top and Bottom leave the lower cards unshifted, where the
 * library also shifts them sideways or towards a corner. This manager offers no rewind and never
 * calls onCardRewound.
 */
public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    private final Context context;
    private final CardStackListener listener;
    private final CardStackState state = new CardStackState();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private StackFrom stackFrom = StackFrom.None;
    private int visibleCount = 3;
    private float translationInterval = 8.0f;
    private float scaleInterval = 0.95f;
    private float swipeThreshold = 0.3f;
    private float maxDegree = 20.0f;
    private List<Direction> directions = Direction.HORIZONTAL;
    private boolean canScrollHorizontal = true;
    private boolean canScrollVertical = true;
    private SwipeableMethod swipeableMethod = SwipeableMethod.AutomaticAndManual;
    private Interpolator overlayInterpolator = new LinearInterpolator();
    private SwipeAnimationSetting swipeAnimationSetting = new SwipeAnimationSetting.Builder().build();

    private int topPosition;
    /** The top position onCardAppeared was last reported for. */
    private int appearedPosition = RecyclerView.NO_POSITION;
    private float dragX;
    private float dragY;

    public CardStackLayoutManager(Context context) {
        this(context, null);
    }

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.context = context;
        this.listener = listener != null ? listener : new NoOpListener();
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
        requestLayout();
    }

    public void setVisibleCount(int visibleCount) {
        if (visibleCount < 1) throw new IllegalArgumentException("VisibleCount must be greater than 0.");
        this.visibleCount = visibleCount;
        requestLayout();
    }

    public void setTranslationInterval(float translationInterval) {
        this.translationInterval = translationInterval;
        requestLayout();
    }

    public void setScaleInterval(float scaleInterval) {
        this.scaleInterval = scaleInterval;
        requestLayout();
    }

    public void setSwipeThreshold(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setMaxDegree(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    public void setDirections(List<Direction> directions) {
        this.directions = new ArrayList<>(directions);
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    public void setSwipeableMethod(SwipeableMethod swipeableMethod) {
        this.swipeableMethod = swipeableMethod;
    }

    /** Kept for the card overlays of the real view, which this replacement does not draw. */
    public void setOverlayInterpolator(Interpolator overlayInterpolator) {
        this.overlayInterpolator = overlayInterpolator;
    }

    public void setSwipeAnimationSetting(SwipeAnimationSetting swipeAnimationSetting) {
        this.swipeAnimationSetting = swipeAnimationSetting;
    }

    /** The adapter position of the top card; equal to the item count once all are swiped. */
    public int getTopPosition() {
        return topPosition;
    }

    public CardStackState getCardStackState() {
        return state;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        removeAllViews();
        topPosition = 0;
        appearedPosition = RecyclerView.NO_POSITION;
        state.status = CardStackState.Status.Idle;
        dragX = 0;
        dragY = 0;
    }

    @Override
    public void scrollToPosition(int position) {
        if (state.status.isBusy() || position < 0 || position >= getItemCount()) return;
        topPosition = position;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State layoutState) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = layoutState.getItemCount();
        if (topPosition > itemCount) topPosition = itemCount;
        int last = Math.min(topPosition + visibleCount, itemCount) - 1;
        View top = null;
        // Lower cards first, so that the top card is drawn over them.
        for (int position = last; position >= topPosition; position--) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            layoutCard(view);
            place(view, position - topPosition);
            if (position == topPosition) top = view;
        }
        if (top != null && state.status == CardStackState.Status.Idle && appearedPosition != topPosition) {
            appearedPosition = topPosition;
            final View appeared = top;
            final int position = topPosition;
            // Reported after the layout pass, so that the listener may change the adapter.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (topPosition == position) listener.onCardAppeared(appeared, position);
                }
            });
        }
    }

    private void layoutCard(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int left = getPaddingLeft() + lp.leftMargin;
        int top = getPaddingTop() + lp.topMargin;
        int right = getWidth() - getPaddingRight() - lp.rightMargin;
        int bottom = getHeight() - getPaddingBottom() - lp.bottomMargin;
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, right - left), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(0, bottom - top), View.MeasureSpec.EXACTLY));
        layoutDecorated(view, left, top, right, bottom);
    }

    /** Scales and shifts a card by its depth in the stack (0 is the top card). */
    private void place(View view, int depth) {
        view.setAlpha(1f);
        if (depth == 0) {
            // A card that is being swiped or brought back is left to its animation.
            if (state.status.isBusy() && !state.status.isDragging()) return;
            view.setTranslationX(dragX);
            view.setTranslationY(dragY);
            view.setRotation(rotationFor(dragX));
            view.setScaleX(1f);
            view.setScaleY(1f);
            return;
        }
        float scale = 1f - depth * (1f - scaleInterval);
        float shift = depth * translationInterval * context.getResources().getDisplayMetrics().density;
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setRotation(0f);
        view.setTranslationX(0f);
        view.setTranslationY(stackFrom == StackFrom.Top ? -shift : stackFrom == StackFrom.Bottom ? shift : 0f);
    }

    private float rotationFor(float translationX) {
        if (getWidth() == 0) return 0f;
        return maxDegree * Math.max(-1f, Math.min(1f, translationX / getWidth()));
    }

    /** Swipes the top card in the SwipeAnimationSetting's direction (CardStackView.swipe()). */
    void swipe() {
        if (!swipeableMethod.canSwipeAutomatically() || state.status.isBusy()) return;
        if (topPosition >= getItemCount()) return;
        View top = findViewByPosition(topPosition);
        if (top == null) return;
        state.status = CardStackState.Status.AutomaticSwipeAnimating;
        animateOut(top, swipeAnimationSetting.getDirection(), swipeAnimationSetting.getDuration(),
                swipeAnimationSetting.getInterpolator());
    }

    private void animateOut(final View view, final Direction direction, int duration, Interpolator interpolator) {
        listener.onCardDisappeared(view, topPosition);
        boolean horizontal = direction == Direction.Left || direction == Direction.Right;
        float sign = direction == Direction.Left || direction == Direction.Top ? -1f : 1f;
        ViewPropertyAnimator animator = view.animate().setDuration(duration).setInterpolator(interpolator);
        if (horizontal) {
            animator.translationX(sign * 2f * Math.max(getWidth(), view.getWidth())).rotation(sign * maxDegree);
        } else {
            animator.translationY(sign * 2f * Math.max(getHeight(), view.getHeight()));
        }
        animator.withEndAction(new Runnable() {
            @Override
            public void run() {
                dragX = 0;
                dragY = 0;
                view.setAlpha(0f);
                topPosition++;
                state.status = CardStackState.Status.Idle;
                requestLayout();
                listener.onCardSwiped(direction);
            }
        });
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScrollHorizontal && canDrag();
    }

    @Override
    public boolean canScrollVertically() {
        return canScrollVertical && canDrag();
    }

    private boolean canDrag() {
        return swipeableMethod.canSwipeManually() && topPosition < getItemCount()
                && (state.status == CardStackState.Status.Idle || state.status.isDragging());
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State layoutState) {
        return drag(dx, 0) ? dx : 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State layoutState) {
        return drag(0, dy) ? dy : 0;
    }

    /** Moves the top card with the user's finger (RecyclerView reports the drag as a scroll). */
    private boolean drag(int dx, int dy) {
        View top = findViewByPosition(topPosition);
        if (top == null || !canDrag()) return false;
        state.status = CardStackState.Status.Dragging;
        dragX -= dx;
        dragY -= dy;
        top.setTranslationX(dragX);
        top.setTranslationY(dragY);
        top.setRotation(rotationFor(dragX));
        listener.onCardDragging(dragDirection(), dragRatio());
        return true;
    }

    private boolean draggedHorizontally() {
        float x = getWidth() == 0 ? 0f : Math.abs(dragX) / getWidth();
        float y = getHeight() == 0 ? 0f : Math.abs(dragY) / getHeight();
        return x >= y;
    }

    private Direction dragDirection() {
        if (draggedHorizontally()) return dragX < 0 ? Direction.Left : Direction.Right;
        return dragY < 0 ? Direction.Top : Direction.Bottom;
    }

    private float dragRatio() {
        float ratio = draggedHorizontally()
                ? (getWidth() == 0 ? 0f : Math.abs(dragX) / getWidth())
                : (getHeight() == 0 ? 0f : Math.abs(dragY) / getHeight());
        return Math.min(1f, ratio);
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE || !state.status.isDragging()) return;
        View top = findViewByPosition(topPosition);
        if (top == null) {
            state.status = CardStackState.Status.Idle;
            dragX = 0;
            dragY = 0;
            return;
        }
        Direction direction = dragDirection();
        if (dragRatio() >= swipeThreshold && directions.contains(direction)) {
            state.status = CardStackState.Status.ManualSwipeAnimating;
            animateOut(top, direction, Duration.Normal.duration, new AccelerateInterpolator());
        } else {
            state.status = CardStackState.Status.Canceling;
            top.animate().translationX(0f).translationY(0f).rotation(0f)
                    .setDuration(Duration.Normal.duration).setInterpolator(new DecelerateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            dragX = 0;
                            dragY = 0;
                            state.status = CardStackState.Status.Idle;
                            listener.onCardCanceled();
                        }
                    });
        }
    }

    private static final class NoOpListener implements CardStackListener {
        @Override
        public void onCardDragging(Direction direction, float ratio) {
        }

        @Override
        public void onCardSwiped(Direction direction) {
        }

        @Override
        public void onCardRewound() {
        }

        @Override
        public void onCardCanceled() {
        }

        @Override
        public void onCardAppeared(View view, int position) {
        }

        @Override
        public void onCardDisappeared(View view, int position) {
        }
    }
}
