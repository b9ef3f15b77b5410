/*
 * Shows a centered dialog that cannot be cancelled by the user and reports the heart progress
 * toward an offer from an AssignedPointResponse, with a heart animation and sound. The caller
 * creates it with newInstance and supplies the response through a setter. The setter must run
 * before onActivityCreated, because that method reads the response once to fill the texts, images
 * and progress bar. Half a second later a posted task on the main-thread handler starts the Lottie
 * heart and the MediaPlayer together. onDestroyView clears that task and releases the player.
 * onPause pauses the heart and onDestroy cancels it. Tapping the offer title opens the offer
 * detail screen, and Done closes the dialog.
 */
package com.galmebex.ui.offer

import android.animation.Animator
import android.app.Dialog
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.galmebex.R
import com.galmebex.custom.CardButton
import com.galmebex.custom.ProgressBarDrawableV2
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.model.heart.AssignedPointResponse
import com.galmebex.extension.navigateTo
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.ui.base.BaseDialogFragment
import com.galmebex.ui.offer.detail.OfferDetailActivity
import com.makeramen.roundedimageview.RoundedImageView

class PointDialogFragment : BaseDialogFragment() {

    private lateinit var imgBrand: ImageView
    private lateinit var imgGift: ImageView
    lateinit var textBuyGet: TextView
    lateinit var textHeartRating: TextView
    lateinit var progressHeart: ProgressBar
    private lateinit var textBrandTitle: TextView
    private lateinit var textOfferTitle: TextView
    lateinit var btnDone: CardButton
    /**
     * Nullable because the animator listener and the lifecycle callbacks reach it through safe
     * calls; initView assigns it.
     */
    var imgHeart: LottieAnimationView? = null

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Bound to the main looper, so the delayed start runs on the UI thread, and onDestroyView
     * clears it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Kept only in memory, not in arguments; if it is still null in onActivityCreated, texts are
     * blank and the bar's max and progress are 0.
     */
    private var assignedPointResponse: AssignedPointResponse? = null

    private val animListener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        // The heart is made visible only when playback starts; the other three callbacks do
        // nothing.
        override fun onAnimationStart(animation: Animator?) {
            imgHeart?.visibility = View.VISIBLE
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(baseActivity!!, R.style.DialogFragment)
        dialog.setCanceledOnTouchOutside(false)
        // With both touch-outside and cancel disabled, the Done button's dismiss is the shown way
        // to close it.
        isCancelable = false

        dialog.window?.let {
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            val params = it.attributes
            params.windowAnimations = R.style.FadeDialogAnimation
            params.gravity = Gravity.CENTER
            it.attributes = params
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_point_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)

        // MediaPlayer.create returns null on failure, which the safe call in the delayed task
        // tolerates.
        mediaPlayer = MediaPlayer.create(baseActivity, R.raw.slow_spring_board)
    }

    private fun initView(view: View) {
        imgHeart = view.findViewById<LottieAnimationView>(R.id.img_heart).apply {
            addAnimatorListener(animListener)
            setAnimation(R.raw.heart_zoom)
            // At 0.8 speed, a clip of one second plays in 1.25 seconds.
            speed = 0.8f
        }


        imgBrand = view.findViewById(R.id.img_brand_logo)
        imgGift = view.findViewById<RoundedImageView>(R.id.img_gift)
        textBuyGet = view.findViewById(R.id.text_buy_get)
        textHeartRating = view.findViewById(R.id.text_heart_rating)
        progressHeart = view.findViewById(R.id.heart_progress)
        textBrandTitle = view.findViewById(R.id.text_brand)
        textOfferTitle = view.findViewById(R.id.text_offer_title)

        btnDone = view.findViewById(R.id.btn_done)
        btnDone.setOnClickListener { onDoneClick() }
        view.findViewById<View>(R.id.layout_offer_title).setOnClickListener { onClickOfferTitle() }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val offerDetail = assignedPointResponse?.offerDetail

        textOfferTitle.text = offerDetail?.offerTitle
        textBuyGet.text = offerDetail?.offerShortDescription

        imgGift.onBindThumbnailImage(ApiServiceUtil.makeUrl(offerDetail?.giftImage))
        textBrandTitle.text = offerDetail?.company?.brandName
        imgBrand.onBindThumbnailImage(ApiServiceUtil.makeUrl(offerDetail?.company?.brandLogo))

        // The bar's max is the offer's buy count: with offerBuy 5 and heartCount 3 it shows 3 of
        // 5. ProgressBar clamps progress to max, so heartCount 7 would show a full bar.
        val maxHeart = offerDetail?.offerBuy ?: 0
        progressHeart.max = maxHeart
        progressHeart.progressDrawable = ProgressBarDrawableV2(maxHeart)
        val heartCount = (assignedPointResponse?.heartCount ?: 0)
        progressHeart.progress = heartCount
        textHeartRating.text = getString(R.string.hearts_value, assignedPointResponse?.heartCount, offerDetail?.offerBuy ?: 0)

        // A 500 ms delay starts the animation and the sound together; onDestroyView removes this
        // task if the view goes first.
        handler.postDelayed({
            imgHeart?.playAnimation()
            mediaPlayer?.start()
        }, 500)

    }

    private fun onClickOfferTitle() {
        assignedPointResponse?.offerDetail?.let {
            val bundle = Bundle().apply {
                // A null offer id is sent as 0, and the type key carries a view id resource value.
                putInt(OfferDetailActivity.OFFER_ID_KEY, it.id ?: 0)
                putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.bg_tab_item_id)
            }
            baseActivity?.navigateTo(OfferDetailActivity::class.java, bundle)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            // The size is set in onStart, once the dialog's window exists, making it full width
            // with height following content.
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onPause() {
        super.onPause()
        // Only the animation pauses here; the sound keeps playing.
        imgHeart?.pauseAnimation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player and the delayed start belong to this view; onViewCreated makes a new player.
        handler.removeCallbacksAndMessages(null)
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs after onDestroyView, so imgHeart still points at the old view when it is
        // cancelled.
        imgHeart?.cancelAnimation()
    }

    private fun onDoneClick() {
        dialog?.dismiss()
    }

    companion object {
        fun newInstance(): PointDialogFragment {
            val fragment = PointDialogFragment()
            // The bundle is empty; the response must come through a setter, not arguments.
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Takes a non-null response; setAssignedPointResponse below writes the same field but also
     * accepts null.
     */
    fun setAssignPointResponse(assignedPointResponse: AssignedPointResponse) {
        this.assignedPointResponse = assignedPointResponse
    }

    fun getAssignedPointResponse(): AssignedPointResponse? {
        return assignedPointResponse
    }

    fun setAssignedPointResponse(assignedPointResponse: AssignedPointResponse?) {
        this.assignedPointResponse = assignedPointResponse
    }

}
