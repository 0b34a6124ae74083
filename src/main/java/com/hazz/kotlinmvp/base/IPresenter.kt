/*
 * Contract for binding a presenter to its view and releasing it again.
 */
package com.hazz.kotlinmvp.base

interface IPresenter<in V : IBaseView> {

    fun attachView(mRootView: V)

    fun detachView()
}
