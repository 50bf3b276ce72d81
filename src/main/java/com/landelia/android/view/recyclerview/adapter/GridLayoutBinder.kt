/*
 * Adds a per-position span size to the linear binder for grid layouts.
 */
package com.landelia.android.view.recyclerview.adapter

interface GridLayoutBinder : LinearLayoutBinder {

    /**
     * 每个布局的spanSize
     */
    fun spanSize(position: Int): Int
}
