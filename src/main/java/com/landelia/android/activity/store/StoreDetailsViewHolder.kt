/*
 * Plain RecyclerView holder that wraps an item view and adds no bindings.
 */
package com.landelia.android.activity.store

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class StoreDetailsViewHolder(view: View) : RecyclerView.ViewHolder(view)
