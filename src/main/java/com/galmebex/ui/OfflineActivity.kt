/*
 * Shows a full-screen offline notice whose title is an error message passed in by the caller, with
 * an OK button that closes the screen. The message is read from the launch intent extras under
 * ERR_MESSAGE. The window is styled before the layout is set, and the logo is loaded a moment
 * after creation.
 */
package com.galmebex.ui

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import com.galmebex.R
import com.galmebex.extension.onBindAssetImage
import com.galmebex.ui.base.BaseActivity
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.StyleUtil
import kotlinx.android.synthetic.main.activity_offline.*

class OfflineActivity : BaseActivity() {
    private var errorMessage: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        val window = window
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 19) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
        val decorView = window.decorView
        decorView.setBackgroundColor(ColorUtil.getAttributeColor(this, R.attr.colorPrimary))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline)

        // Passes true when the current configuration is in night mode; the mask keeps only the
        // night bits of uiMode.
        StyleUtil.statusBarLightMode(
                this,
                (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        )

        val launchIntent = intent
        if (launchIntent != null) {
            val extras = launchIntent.extras
            extras?.let {
                // Without extras or without this key, errorMessage stays null, and the title below
                // shows empty text.
                errorMessage = it.getString(ERR_MESSAGE, null)
            }
        }

        // Handler() uses this thread's looper, so the logo is bound on the main thread about 200
        // ms after onCreate.
        Handler().postDelayed(Runnable {
            img_logo.onBindAssetImage("galmebex_logo.png")
        }, 200)

        text_title.text = errorMessage
        btn_ok.setOnClickListener { finish() }
    }


    companion object {
        /**
         * Extra key under which callers pass the message shown as the title.
         */
        const val ERR_MESSAGE = "err_message"
    }
}
