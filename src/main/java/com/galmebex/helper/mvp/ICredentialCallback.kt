package com.galmebex.helper.mvp

/**
 * Callbacks for changes of the user's credential state.
 */
interface ICredentialCallback {

    /**
     * The message may be null, as in offlineMode.
     */
    fun forceLogOut(message: String?)

    fun offlineMode(message: String?)
}
