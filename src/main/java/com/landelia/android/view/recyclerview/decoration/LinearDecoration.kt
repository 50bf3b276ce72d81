/*
 * Spaces the items of a linear list along its scroll axis, and treats any orientation other than
 * RecyclerView.VERTICAL as horizontal. With the border on, every item gets mSpace on all sides
 * except the leading edge, which only position 0 gets, so outer margins and gaps between items are
 * all mSpace. With the border off, only the leading edge of items after position 0 is set, which
 * leaves gaps between items and no outer margin.
 */
package com.landelia.android.view.recyclerview.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LinearDecoration(space: Int) : RecyclerView.ItemDecoration() {

    private var mOrientation = RecyclerView.VERTICAL

    private var mBorder = true

    private var mSpace = space

    fun setOrientation(orientation: Int) {
        mOrientation = orientation
    }

    fun setBorder(border: Boolean) {
        mBorder = border
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val itemPosition = parent.getChildAdapterPosition(view)
        var left: Int
        var top: Int
        var right: Int
        var bottom: Int
        if (mOrientation == RecyclerView.VERTICAL) {
            if (mBorder) {
                // Later items rely on the previous item's bottom mSpace, so the gap stays mSpace
                // rather than doubling.
                top = if (itemPosition == 0) mSpace else 0
                right = mSpace
                bottom = mSpace
                left = mSpace
            } else {
                left = 0
                top = if (itemPosition != 0) mSpace else 0
                right = 0
                bottom = 0
            }
        } else {
            if (mBorder) {
                top = mSpace
                right = mSpace
                bottom = mSpace
                left = if (itemPosition == 0) mSpace else 0
            } else {
                top = 0
                right = 0
                bottom = 0
                left = if (itemPosition == 0) 0 else mSpace
            }
        }
        outRect.left = left
        outRect.top = top
        outRect.right = right
        outRect.bottom = bottom
    }

}
