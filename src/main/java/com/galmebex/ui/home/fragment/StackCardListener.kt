/*
 * Drives the automatic swiping of one card stack and keeps it from running out. start queues a
 * swipe four seconds ahead, and run performs it unless the user is dragging. The appearance of the
 * next card then calls start again, which sustains the loop. A drag cancels the queued swipe, and
 * a canceled drag queues a new one. When the last card reaches the top, paginate appends the
 * adapter's backupSpots, so the stack continues.
 */
package com.galmebex.ui.home.fragment

import android.os.Handler
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.DiffUtil

import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.Direction

class StackCardListener(private val stackView: CardStackView,
                        private val adapter: CardStackAdapter,
                        private val cardCount: Int,
                        private val isRunning: () -> Boolean)
    : CardStackListener, Runnable {
    /**
     * The no-argument Handler posts to the Looper of the thread that creates this listener.
     */
    private val handler = Handler()
    lateinit var manager: CardStackLayoutManager

    fun start() {
        // At most one swipe is pending at a time. cardCount is the size at bind time, so a
        // one-card section never auto-swipes, even after pagination grows the adapter.
        if (!handler.hasCallbacks(this) && cardCount > 1 && isRunning.invoke()) handler.postDelayed(this, 4000L)
    }

    fun cancel() {
        handler.removeCallbacks(this)
    }

    override fun run() {
        // A drag that is still in progress when the timer fires wins over the timer, and the swipe
        // is skipped.
        val isDragging = manager.cardStackState.status.isDragging
        if (!isDragging) stackView.swipe()
    }


    override fun onCardDragging(direction: Direction, ratio: Float) {
        cancel()
    }

    override fun onCardSwiped(direction: Direction) {
        Log.d("CardStackView", "####onCardSwiped: p = ${manager.topPosition}, d = $direction")
        val size = adapter.itemCount
        // With one item, topPosition becomes 1 after a swipe and never equals size - 1 = 0, so
        // this case appends on every swipe. Otherwise, with 5 items, cards are appended once
        // topPosition is 4.
        if (size == 1) { // for looping 1 item
            paginate()
        } else {
            if (manager.topPosition == size - 1) paginate()
        }
    }

    override fun onCardAppeared(view: View, position: Int) {
        Log.d("CardStackView", "####onCardAppeared: $position")
        start()
    }

    override fun onCardDisappeared(view: View?, position: Int) {
        Log.d("CardStackView", "####onCardDisappeared: $position")
    }

    override fun onCardRewound() {
        Log.d("CardStackView", "####onCardRewound: ${manager.topPosition}")
    }

    override fun onCardCanceled() {
        Log.d("CardStackView", "####onCardCanceled: ${manager.topPosition}")
        start()
    }

    private fun paginate() {
        val old = adapter.spots
        val new = old + adapter.backupSpots
        val callback = SpotDiffCallback(old, new)
        val result = DiffUtil.calculateDiff(callback)
        // spots is replaced before the updates are dispatched, so the adapter already reports the
        // new count when notified.
        adapter.spots = new
        result.dispatchUpdatesTo(adapter)
    }
}
