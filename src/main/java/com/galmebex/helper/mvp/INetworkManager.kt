package com.galmebex.helper.mvp

/**
 * This is the single connectivity query shared by views and the data layer.
 */
interface INetworkManager {
    fun isNetworkConnected(): Boolean
}
