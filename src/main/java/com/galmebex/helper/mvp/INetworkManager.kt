/*
 * Declares the connectivity check, whose property form simply calls isNetworkConnected().
 */
package com.galmebex.helper.mvp

interface INetworkManager {
    fun isNetworkConnected(): Boolean

    /**
     * isNetworkConnected() in property form.
     */
    val isNetworkConnected: Boolean
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("networkConnected") get() = isNetworkConnected()
}
