/*
 * Shows one home-screen section as a titled stack of sponsor cards that can swipe themselves. Each
 * bind builds a new adapter, a StackCardListener and a CardStackLayoutManager over the section's
 * list, then attaches them to the card stack view. The listener reads the holder's isRunning flag
 * through a function reference, so startSwipe and stopSwipe only switch that flag. A timed swipe
 * is only posted the next time the listener calls its start, which happens when a card appears or
 * a drag is canceled.
 */
package com.galmebex.ui.home.fragment

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.galmebex.R
import com.galmebex.dao.model.sponsor.SponsorDetail
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.Duration
import com.yuyakaido.android.cardstackview.StackFrom
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting
import com.yuyakaido.android.cardstackview.SwipeableMethod

class SponsorSectionVH(view: View,
                       val viewType: Int,
                       val onRecyclerViewClickListener: OnRecyclerViewClickListener?)
    : RecyclerView.ViewHolder(view) {
    companion object {
        const val TAG = "SponsorSectionVH"
    }

    private var mLayoutSection: ViewGroup = view.findViewById<LinearLayout>(R.id.layout_section)
    private var textTitle: TextView = mLayoutSection.findViewById<AppCompatTextView>(R.id.text_section_title)
    private var rvSponsor: CardStackView = mLayoutSection.findViewById<CardStackView>(R.id.card_stack_view)

    /**
     * Read live by the listener on every start check; false means no timed swipe is queued,
     * although one already posted still runs.
     */
    var isRunning = false

    fun onBindViewHolder(section: HomeSection<SponsorDetail>) {
        textTitle.text = section.sectionTitle

        // A fresh adapter, listener and manager are made on every bind, so nothing from an earlier
        // section's stack is reused.
        val cardAdapter = CardStackAdapter(rvSponsor.context, onRecyclerViewClickListener, section.list)
        val listener = StackCardListener(rvSponsor, cardAdapter, section.list.size,
            isRunning = this::isRunning)
        val manager = CardStackLayoutManager(textTitle.context, listener).apply {
            setStackFrom(StackFrom.Bottom)
            // Two cards are drawn at once; each lower card is shifted by 8 and scaled to 95% of
            // the one above it.
            setVisibleCount(2)
            setTranslationInterval(8.0f)
            setScaleInterval(0.95f)
            setSwipeThreshold(0.2f)
            // A maximum of zero degrees keeps cards upright while dragged, and a drag past 20%
            // counts as a swipe.
            setMaxDegree(0.0f)
            setDirections(Direction.HORIZONTAL)
            setCanScrollHorizontal(true)
            setCanScrollVertical(false)
            // A one-card list allows only programmatic swipes, so the user cannot drag the lone
            // card away; lists of any other size allow both.
            if (section.list.size != 1) setSwipeableMethod(SwipeableMethod.AutomaticAndManual)
            else setSwipeableMethod(SwipeableMethod.Automatic)
            setOverlayInterpolator(LinearInterpolator())
            // Programmatic swipes always leave to the left, slowly and accelerating.
            setSwipeAnimationSetting(SwipeAnimationSetting.Builder()
                .setDirection(Direction.Left)
                .setDuration(Duration.Slow.duration)
                .setInterpolator(AccelerateInterpolator())
                .build()
            )
        }
        // manager is lateinit, and onCardSwiped and run read it, so it must be set before the
        // stack view starts delivering callbacks.
        listener.manager = manager
        rvSponsor.layoutManager = manager
        rvSponsor.adapter = cardAdapter
        // With no item animator, the cards that paginate appends are inserted without
        // RecyclerView's default change animation.
        rvSponsor.itemAnimator = null
    }

    fun startSwipe() {
        Log.d(TAG, "####startSwipe")
        isRunning = true
    }

    fun stopSwipe() {
        Log.d(TAG, "####stopSwipe")
        isRunning = false
    }
}
