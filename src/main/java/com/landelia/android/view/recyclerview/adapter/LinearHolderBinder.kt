/*
 * Declares a factory that returns a LinearHolder for a given position.
 */
package com.landelia.android.view.recyclerview.adapter

import com.landelia.android.view.recyclerview.holder.LinearHolder

interface LinearHolderBinder {

    fun onCreateViewHolder(position: Int): LinearHolder
}
