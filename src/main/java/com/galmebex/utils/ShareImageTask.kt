package com.galmebex.utils

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.lang.ref.WeakReference
import java.net.URL

/**
 * Downloads the image at the given URL into the cache (images/share_image) and hands [callback] a
 * content Uri for it from the app's FileProvider, which share intents can pass on; null when the
 * download fails. The callback is skipped when [activity] has finished meanwhile.
 */
@Suppress("DEPRECATION")
class ShareImageTask(
    context: Context,
    activity: Activity,
    private val callback: (Uri?) -> Unit
) : AsyncTask<String, Void, Uri?>() {

    private val appContext = context.applicationContext
    private val activityRef = WeakReference(activity)

    override fun doInBackground(vararg urls: String?): Uri? {
        val url = urls.firstOrNull()
        if (url.isNullOrBlank()) return null
        return try {
            val dir = File(appContext.cacheDir, "images").apply { mkdirs() }
            val file = File(dir, "share_image")
            URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            FileProvider.getUriForFile(appContext, appContext.packageName + ".fileprovider", file)
        } catch (e: Exception) {
            Log.e("ShareImageTask", "####image download failed " + e.message)
            null
        }
    }

    override fun onPostExecute(result: Uri?) {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) return
        callback(result)
    }
}
