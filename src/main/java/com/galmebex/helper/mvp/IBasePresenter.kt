package com.galmebex.helper.mvp

/**
 * V is contravariant, so a presenter written for a general view type can serve a more specific
 * view.
 */
interface IBasePresenter<in V> {
    /**
     * Attach View
     */
    fun onViewAttached(view: V)

    /**
     * Destroy presenter
     */
    fun onViewDestroy()

    /**
     * Callers check this before using the view after it may have been destroyed.
     */
    fun isViewAttached(): Boolean

    /**
     * isViewAttached() in property form.
     */
    val isViewAttached: Boolean
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("viewAttached") get() = isViewAttached()
}
