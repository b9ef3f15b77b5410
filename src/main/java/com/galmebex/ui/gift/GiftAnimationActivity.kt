/*
 * Shows a full-screen gift celebration. It reads the gift image, gift name, offer title and points
 * balance from the launching intent's extras and binds them into views that share transition names
 * with the opening screen. A looping ribbon Lottie animation and a looping sound start 300 ms
 * after onCreate. onPause and onResume pause and resume both, and onDestroy releases the player.
 * The close button and the home option both exit through onBackPressed.
 */
package com.galmebex.ui.gift

import android.animation.Animator
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.galmebex.R
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.extension.onBindImage
import com.galmebex.extension.updateHeight
import com.galmebex.ui.base.BaseActivity

class GiftAnimationActivity : BaseActivity() {

    /**
     * Nullable and set in onCreate; animListener shows or hides this view as playback starts or is
     * cancelled.
     */
    private var animView: LottieAnimationView? = null
    /**
     * MediaPlayer.create can return null, so every use goes through a safe call.
     */
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var imgGift: ImageView
    private lateinit var textOfferTitle: TextView
    private lateinit var textGiftName: TextView
    private var mBrandName: String? = null
    private var mGiftImage: String? = null
    private var mGiftName: String? = null
    private var mOfferTitle: String? = null
    private var mPointsBalance: String? = null

    /**
     * Only start and cancel change anything here: the view becomes visible when playback starts
     * and is removed from layout when it is cancelled.
     */
    private val animListener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {}
        override fun onAnimationEnd(animation: Animator?) {}

        override fun onAnimationCancel(animation: Animator?) {
            animView?.visibility = View.GONE
        }

        override fun onAnimationStart(animation: Animator?) {
            animView?.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // statusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.BLACK
        }
        setContentView(R.layout.activity_gift_animation)

        imgGift = findViewById<AppCompatImageView>(R.id.img_gift).apply {
            updateHeight()
        }
        val textPointBalance = findViewById<AppCompatTextView>(R.id.text_point)
        textGiftName = findViewById<AppCompatTextView>(R.id.text_gift_name)
        textOfferTitle = findViewById<AppCompatTextView>(R.id.text_offer_title)
        findViewById<AppCompatImageView>(R.id.img_close).setOnClickListener {
            onBackPressed()
        }

        // These names must match the names on the launching screen's views so the shared-element
        // transition can pair the image and title.
        ViewCompat.setTransitionName(imgGift, getString(R.string.gift_transition_name))
        ViewCompat.setTransitionName(textGiftName, getString(R.string.text_transition_name))

        // With no extras, every field stays null, so the views get null text and makeUrl receives
        // null.
        intent?.extras?.let {
            mGiftImage = it.getString(GIFT_IMG_KEY)
            mGiftName = it.getString(GIFT_NAME_KEY)
            mOfferTitle = it.getString(OFFER_TITLE_KEY)
            mBrandName = it.getString(BRAND_NAME_KEY)
            mPointsBalance = it.getString(POINTS_BALANCE)
        }

        imgGift.onBindImage(ApiServiceUtil.makeUrl(mGiftImage))
        textGiftName.text = mGiftName
        textOfferTitle.text = mOfferTitle
        // A balance of "1200" shows "Balance AED 1200"; a null or empty balance leaves the view at
        // its layout visibility.
        if (!mPointsBalance.isNullOrEmpty()) {
            textPointBalance.text = String.format("Balance AED %s", mPointsBalance)
            textPointBalance.visibility = View.VISIBLE
        }

        mediaPlayer = MediaPlayer.create(this, R.raw.happy_whistling_cheerful)
        animView = findViewById<LottieAnimationView>(R.id.img_anim).also {
            it.addAnimatorListener(animListener)
            it.setAnimation(R.raw.ribbon)
            // The composition repeats without end, and each loop plays only the first 65% of it
            // before restarting.
            it.repeatCount = LottieDrawable.INFINITE
            it.setMinAndMaxProgress(0f, 0.65f)
        }

        // Start the animation and looping sound shortly after the screen is shown
        Handler().postDelayed({
            animView?.playAnimation()
            mediaPlayer?.start()
            mediaPlayer?.isLooping = true
        }, 300)
    }

    override fun onPause() {
        super.onPause()
        // The pause here is undone in onResume, which resumes the sound only once the delayed
        // start has made it loop.
        animView?.pauseAnimation()
        mediaPlayer?.pause()
    }

    override fun onResume() {
        super.onResume()
        animView?.resumeAnimation()
        // isLooping is set once the delayed start has run, so only a sound that played resumes.
        if (mediaPlayer?.isLooping == true) mediaPlayer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        animView?.clearAnimation()
        // Cleared as well, so a delayed start still pending finds no player.
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * The toolbar's up arrow is treated exactly like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        when {
            // finishAfterTransition, available from API 21, plays the shared-element return
            // transition before closing; older versions simply finish.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> finishAfterTransition()
            else -> finish()
        }
    }

    /**
     * Extra keys the caller fills; onCreate reads each one with getString, so values must be put
     * as strings.
     */
    companion object {
        @JvmStatic
        val GIFT_NAME_KEY = "gift_name"
        @JvmStatic
        val GIFT_IMG_KEY = "gift_image_url"
        @JvmStatic
        val OFFER_TITLE_KEY = "offer_title"
        @JvmStatic
        val BRAND_NAME_KEY = "brand_name"
        @JvmStatic
        val POINTS_BALANCE = "points_balance"
    }
}
