/*
 * Decides where to go at launch and then closes itself. A logged-in user is routed by the nav_to
 * extra. "notification" opens the notification detail on top of its parent stack. "gift" opens the
 * home page with the gift extras forwarded. Any other value, including a missing one, opens the
 * home page. Users who are not logged in always go to login, whatever the extras say.
 */
package com.galmebex.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.core.app.TaskStackBuilder
import com.galmebex.R
import com.galmebex.extension.navigateTo
import com.galmebex.helper.glide.GlideApp
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.home.HomePageActivity
import com.galmebex.ui.login.main.LoginActivity
import com.galmebex.ui.notification.detail.NotificationDetailActivity
import com.galmebex.utils.ColorUtil
import kotlinx.android.synthetic.main.activity_splash_screen.*

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val window = window
        // Same API 19 guard as the translucent status flag needs.
        if (Build.VERSION.SDK_INT >= 19) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
        window.decorView.setBackgroundColor(
                ColorUtil.getAttributeColor(
                        context = this,
                        attr = R.attr.colorPrimary
                )
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        // The logo is loaded as a plain bitmap from the app's assets folder.
        GlideApp.with(this)
                .asBitmap()
                .load("file:///android_asset/galmebex_logo.png")
                .into(img_logo)

        if (dataManager.getSharedPreferenceManager().isUserLoggedIn()) {
            // The safe cast gives null for a missing or non-string value, and null falls to the
            // else branch.
            val navTo: String? = intent?.extras?.get("nav_to") as? String
            when (navTo) {
                "notification" -> {
                    val intentDetails = Intent(this, NotificationDetailActivity::class.java)
                    // The id arrives as a string and is parsed to Int; a missing bundle or a
                    // missing id gives 0.
                    val notificationId = intent?.extras
                            ?.getString("notification_id", null)
                            ?.toInt()
                            ?: 0
                    intentDetails.putExtra(NotificationDetailActivity.NOTIFICATION_ID, notificationId)
                    // TaskStackBuilder starts the detail screen with its declared parent
                    // activities beneath it, so Back leads into the app rather than out of it.
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(intentDetails)
                            .startActivities()
                }
                "gift" -> {
                    val intentGift = Intent(this, HomePageActivity::class.java)
                    intentGift.putExtra("nav_to", "gift")
                    // Both gift extras are forwarded as they arrive; each is null when absent or
                    // not a string.
                    val giftType: String? = intent?.extras?.get("gift_type") as? String
                    intentGift.putExtra("gift_type", giftType)
                    val giftId: String? = intent?.extras?.get("gift_id") as? String
                    intentGift.putExtra("gift_id", giftId)
                    startActivity(intentGift)
                }
                else -> navigateTo(HomePageActivity::class.java)
            }
        } else {
            navigateTo(LoginActivity::class.java)
        }
        // Runs after every branch so the splash screen is not left on the back stack.
        finish()
    }
}
