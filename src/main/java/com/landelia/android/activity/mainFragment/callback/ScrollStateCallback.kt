package com.landelia.android.activity.mainFragment.callback

/**
 * Single-method callback; isIdle is true once scrolling has stopped.
 */
interface ScrollStateCallback{
    fun onState(isIdle:Boolean)
}
