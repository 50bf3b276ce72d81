package com.landelia.android.activity.mainFragment.callback

/**
 * Single-method callback; what the flag means is left to each implementer.
 */
interface ScrollStateCallback{
    fun onState(b:Boolean)
}
