package com.galmebex.ui

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.galmebex.R
import com.galmebex.ui.home.HomePageActivity
import com.galmebex.ui.login.email.LoginEmailActivity
import com.galmebex.ui.login.main.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README "Start the app"): starts stubs/backend, launches SplashActivity as the
 * launcher does and prints the screen that comes up; with -Dgalmebex.email and -Dgalmebex.password
 * it then signs in through LoginEmailActivity and prints the home screen that follows.
 */
class StartApp : ScreenTest() {

    @Test
    fun start() {
        println("[start] backend on ${server.baseUrl()}")
        launch<SplashActivity>(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java))
        val first = show(launch(started()!!))
        assertEquals(LoginActivity::class.java, first.javaClass)
        val email = System.getProperty("galmebex.email") ?: return
        first.findViewById<CheckBox>(R.id.text_terms).isChecked = true
        first.click(R.id.btn_email)
        val form = show(launch(startedOf(LoginEmailActivity::class.java)))
        form.type(R.id.edit_mail, email)
        form.type(R.id.edit_password, System.getProperty("galmebex.password", ""))
        form.click(R.id.btn_sign_in)
        waitFor("the home screen or a refusal") { dialog() is AlertDialog || shadowOf(app).peekNextStartedActivity() != null }
        if (dialog() is AlertDialog) println("[start] sign-in refused: ${dialogTexts()}")
        else show(launch<Activity>(startedOf(HomePageActivity::class.java)).also { gpsFix() })
    }

    /** Prints [screen]'s activity and what it shows once that stops changing (at most 10 s). */
    private fun show(screen: Activity): Activity {
        var last = emptyList<String>()
        var stable = 0
        runCatching {
            waitFor {
                Thread.sleep(300)
                val now = texts(screen)
                stable = if (now.isNotEmpty() && now == last) stable + 1 else 0
                last = now
                stable >= 3
            }
        }
        println("[start] screen: ${screen.javaClass.name}")
        last.forEach { println("[start]   $it") }
        dialogTexts().forEach { println("[start]   (dialog) $it") }
        return screen
    }
}
