/*
 * Keeps the view a presenter works for, from attachView until detachView; checkViewAttached throws
 * when no view is attached.
 */
package com.evronia.bjmo.base

import com.hazz.kotlinmvp.base.IBaseView
import com.hazz.kotlinmvp.base.IPresenter

open class BasePresenter<T : IBaseView> : IPresenter<T> {

    var mRootView: T? = null
        private set

    override fun attachView(mRootView: T) {
        this.mRootView = mRootView
    }

    override fun detachView() {
        mRootView = null
    }

    fun checkViewAttached() {
        // Call this before touching mRootView, because detachView sets it back to null.
        if (mRootView == null) throw MvpViewNotAttachedException()
    }

    private class MvpViewNotAttachedException : RuntimeException("Please call IPresenter.attachView(IBaseView) before requesting data to the IPresenter")
}
