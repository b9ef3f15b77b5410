/*
 * Reacts to the outcome of loading a Google banner. When it loaded, the footer and ad container
 * are revealed and the activity's nested scroll view gets extra bottom padding so content can
 * scroll clear of the ad. When it failed, a Facebook 50-high banner is built in the same
 * container, and the same layout is applied only once that banner reports a load. The fallback
 * banner is kept on the activity.
 */
package com.galmebex.ui.offer.detail

import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import com.facebook.ads.AdSize
import com.google.android.gms.ads.AdView
import com.galmebex.R
import com.galmebex.extension.getFbAdViewHeight
import com.galmebex.extension.getViewHeight
import com.galmebex.extension.initializeFbAd
import com.galmebex.utils.DimensionUtil

internal class AdVisibilityListener(
    private val ad: AdView,
    private val activity: OfferDetailActivity,
    private val adContainer: FrameLayout
) : Function1<Boolean, Unit> {

    override fun invoke(isLoaded: Boolean) {
        if (isLoaded) {
            activity.findViewById<ConstraintLayout>(R.id.layout_footer).let {
                it.visibility = View.VISIBLE
            }
            adContainer.let {
                it.visibility = View.VISIBLE
            }
            // Bottom padding is the ad height plus 16dp converted to pixels; for example, a height
            // of 100 with 16dp converting to 32 gives 132.
            val viewHeight = ad.getViewHeight()
            activity.nestedScroll?.let {
                it.setPadding(
                    it.paddingLeft,
                    it.paddingTop,
                    it.paddingRight,
                    viewHeight + DimensionUtil.dpToPx(activity, 16f)
                )
            }
        } else {
            val fbAdView = com.facebook.ads.AdView(
                activity,
                activity.getString(R.string.fb_ad_deal_detail_unit_id),
                AdSize.BANNER_HEIGHT_50
            )

            // The callback runs later, and nothing changes if the Facebook banner also fails, so
            // the footer and container keep whatever visibility they had.
            fbAdView.initializeFbAd(adContainer) { loaded ->
                if (loaded) {
                    activity.findViewById<ConstraintLayout>(R.id.layout_footer).let {
                        it.visibility = View.VISIBLE
                    }
                    adContainer.let {
                        it.visibility = View.VISIBLE
                    }
                    val viewHeight = fbAdView.getFbAdViewHeight()
                    activity.nestedScroll?.let {
                        it.setPadding(
                            it.paddingLeft,
                            it.paddingTop,
                            it.paddingRight,
                            viewHeight + DimensionUtil.dpToPx(activity, 16f)
                        )
                    }
                }
            }
            activity.mFbAdView = fbAdView
        }
    }
}
