/*
 * Fills the offer detail screen for a buy-get offer when run, copying offer fields into the
 * activity's views and leaving company, description, expiry, branch and action-button binding to
 * the activity's own methods. Opening from my gifts hides the action buttons and the gift and
 * heart block, and lists redemption branches. Any other source gets action buttons, available
 * branches, a gift card that can open the gift animation, and a heart progress bar. The extra
 * photo list is built lazily on first use.
 */
package com.galmebex.ui.offer.detail

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.custom.ProgressBarDrawableV2
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.model.HeartStatus
import com.galmebex.dao.model.offer.BgOfferDetail
import com.galmebex.extension.navigateTo
import com.galmebex.extension.onBindImage
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.helper.gallery.PhotoDetail
import com.galmebex.ui.gift.GiftAnimationActivity

internal class BgOfferDetailBinder(
    private val activity: OfferDetailActivity,
    private val offerData: BgOfferDetail.Data,
    private val bgOfferDetail: BgOfferDetail
) : Runnable {

    override fun run() {

        activity.findViewById<AppCompatImageView>(R.id.img_deal).let {
            val model = offerData.offerImage
            // A failed image load shows the window background color in place of the offer image.
            val options = RequestOptions()
                .error(ColorDrawable(ContextCompat.getColor(activity, R.color.window_background)))
            it.onBindThumbnailImage(model, options)
        }

        activity.findViewById<AppCompatTextView>(R.id.text_offer_title).let {
            it.text = offerData.offerTitle
        }

        // Category icon and name are bound only when the offer has a category; otherwise those
        // views keep their earlier content.
        offerData.offerCategory?.apply {
            activity.findViewById<AppCompatImageView>(R.id.img_category).let {
                it.onBindImage(ApiServiceUtil.makeUrl(categoryIcon))
            }

            activity.findViewById<AppCompatTextView>(R.id.text_category).let {
                it.text = this.name
            }
        }
        // Header
        activity.findViewById<Group>(R.id.group_header).let {
            it.visibility = View.VISIBLE
        }


        // Extra photos if has
        activity.rvPhotos.let {
            // This first use of photoList builds it; the strip is hidden when there are no
            // pictures, and the adapter still receives the empty list.
            it.visibility = if (photoList.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        activity.photoAdapter.addItems(photoList)

        // Button
        when (activity.navFrom) {
            R.id.nav_from_my_gifts -> {
                activity.findViewById<Group>(R.id.group_action).let {
                    it.visibility = View.GONE
                }
            }
            else -> {
                activity.onBindActionButtons(bgOfferDetail)
            }
        }

        activity.onBindCompanyDetail(offerData.company)

        //status is 1 when the user follow the brand
        val isFollowing =
            bgOfferDetail.userCompany.isNullOrEmpty().not() && bgOfferDetail.userCompany?.any {
                it.companyId == activity.companyId && it.status == 1
            } == true
        activity.invalidateBrandFollow(isFollowing)
        // The short description view stays hidden; the short and full descriptions and the terms
        // go through onBindDescription instead.
        activity.findViewById<AppCompatTextView>(R.id.text_short_description).let {
            it.visibility = View.GONE
        }
        activity.onBindDescription(
            offerData.offerShortDescription,
            offerData.offerDescription,
            offerData.termsConditions
        )

        // Tags reach the adapter only when present and non-empty, yet the tag list is made visible
        // either way.
        offerData.bgOfferTags?.let {
            if (it.isNotEmpty()) {
                activity.offerTagAdapter.addItems(it)
            }
        }
        activity.rvTag.visibility = View.VISIBLE
        activity.onBindExpiryDate(offerData.endDatetime)
        // Branch label and source depend on where the screen was opened from: redemption branches
        // for my gifts, offer branches otherwise.
        when (activity.navFrom) {
            R.id.nav_from_my_gifts -> {
                activity.findViewById<AppCompatTextView>(R.id.label_branches).let {
                    it.text = activity.getString(R.string.redeem_branches)
                }
                activity.onBindOfferBranches(offerData.offerRedemptionBranches)
            }
            else -> {
                activity.findViewById<AppCompatTextView>(R.id.label_branches).let {
                    it.text = activity.getString(R.string.avail_branches)
                }
                activity.onBindOfferBranches(offerData.offerBranches)
            }
        }


        when (activity.navFrom) {
            R.id.nav_from_my_gifts -> {
                activity.findViewById<Group>(R.id.group_offer).let {
                    it.visibility = View.GONE
                }
            }
            else -> {
                // A bundled asset supplies the gift thumbnail; the server gift image is used only
                // by the animation screen, and the offer item becomes clickable only if that URL
                // is non-empty.
                activity.findViewById<AppCompatImageView>(R.id.img_gift).let { imgGift ->
                    imgGift.onBindThumbnailImage("file:///android_asset/gift_card_image_256.png")
                    val giftImageUrl = ApiServiceUtil.makeUrl(offerData.giftImage)
                    if (!giftImageUrl.isNullOrEmpty()) {
                        activity.findViewById<ConstraintLayout>(R.id.offer_item_view)
                            .setOnClickListener {
                                // The extras carry gift name, gift image URL, offer title and
                                // brand name to the gift animation screen; brand name is null when
                                // the offer has no company.
                                val extras = Bundle().apply {

                                    putString(
                                        GiftAnimationActivity.GIFT_NAME_KEY,
                                        offerData.giftName
                                    )
                                    putString(
                                        GiftAnimationActivity.GIFT_IMG_KEY,
                                        giftImageUrl
                                    )
                                    putString(
                                        GiftAnimationActivity.OFFER_TITLE_KEY,
                                        offerData.offerTitle
                                    )
                                    putString(
                                        GiftAnimationActivity.BRAND_NAME_KEY,
                                        offerData.company?.brandName
                                    )
                                }
                                activity.navigateTo(
                                    GiftAnimationActivity::class.java,
                                    extras
                                )

                            }
                    }
                }
                activity.findViewById<AppCompatTextView>(R.id.text_buy_get).let {
                    it.text = offerData.offerShortDescription
                }
                // A missing buy target counts as zero, and hearts count only when active and
                // confirmed, so a target of 5 with three such hearts gives text built from 3 and 5
                // and a bar at 3 of 5.
                val buy = offerData.offerBuy ?: 0
                val currentHearts = bgOfferDetail.userHearts?.count {
                    it.heartStatus == HeartStatus.ACTIVE.status && it.confirmedStatus == 1
                } ?: 0
                activity.findViewById<AppCompatTextView>(R.id.text_heart_rating)
                    .let {
                        it.text = activity.getString(R.string.hearts_value, currentHearts, buy)
                    }
                activity.findViewById<ProgressBar>(R.id.heart_progress).let {
                    it.max = buy
                    // The progress drawable is rebuilt with the same target so its segments match
                    // the bar's max.
                    it.progressDrawable =
                        ProgressBarDrawableV2(maxHearts = buy)
                    it.progress = currentHearts
                }
                activity.findViewById<Group>(R.id.group_offer).let {
                    it.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Maps each offer picture to a PhotoDetail with the offer id, null as the second argument, and
     * the picture path as image URL; null pictures give an empty list.
     */
    private val photoList by lazy {
        val results = mutableListOf<PhotoDetail>()
        offerData.bgOfferPictures?.apply {
            results.addAll(
                this.map { buyGetOfferPicture ->
                    PhotoDetail(
                        buyGetOfferPicture.offerId,
                        null,
                        imageUrl = buyGetOfferPicture.imagePath
                    )
                }
            )
        }
        results
    }
}
