/*
 * Marker type for views that presenters attach to; it declares no members.
 */
package com.hazz.kotlinmvp.base

interface IBaseView
