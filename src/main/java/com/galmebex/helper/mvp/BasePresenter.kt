package com.galmebex.helper.mvp

import java.lang.ref.WeakReference

/**
 * Holds the presenter's view weakly, so a presenter kept by a background reply does not keep a
 * destroyed screen alive. Presenters declared over a nullable view type (X.View?) still meet
 * their contract's IBasePresenter<X.View>, hence the definitely non-null interface argument.
 */
abstract class BasePresenter<V>(view: V) : IBasePresenter<V & Any> {

    private var viewReference: WeakReference<V>? = WeakReference(view)

    /**
     * The attached view, or null once it is destroyed; getView() is the same in function form.
     */
    val view: V? @JvmName("view") get() = viewReference?.get()

    fun getView(): V? = viewReference?.get()

    override fun onViewAttached(view: V & Any) {
        viewReference = WeakReference(view)
    }

    override fun onViewDestroy() {
        viewReference?.clear()
        viewReference = null
    }

    override fun isViewAttached(): Boolean = viewReference?.get() != null
}
