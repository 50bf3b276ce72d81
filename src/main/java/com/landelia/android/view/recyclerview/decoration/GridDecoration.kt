/*
 * Computes per-cell offsets for a GridLayoutManager grid so neighbouring cells end up mSpace
 * apart, with an optional mSpace border around the whole grid. Each call reads the span count,
 * span size and span index, then sums span sizes from position 0 to decide whether the cell lies
 * in the first row, or the first column when horizontal. The cell's column sets the cross-axis
 * offsets, while first-row status and the border flag set the main-axis ones.
 */
package com.landelia.android.view.recyclerview.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridDecoration(space: Int) : RecyclerView.ItemDecoration() {

    private var mOrientation = RecyclerView.VERTICAL

    private var mBorder = true

    private var mSpace = space

    /**
     * Read on every getItemOffsets call, and any value other than RecyclerView.VERTICAL takes the
     * horizontal branch.
     */
    fun setOrientation(orientation: Int) {
        mOrientation = orientation
    }

    fun setBorder(border: Boolean) {
        mBorder = border
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val itemPosition = parent.getChildAdapterPosition(view)
        val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
        val spanSize = (parent.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(itemPosition)
        // spanIndex is the span the cell starts in. This cast and the layout manager casts above
        // need a GridLayoutManager and a holder for view, or they throw.
        val params = parent.findContainingViewHolder(view)?.itemView?.layoutParams as GridLayoutManager.LayoutParams
        val spanIndex = params.spanIndex
        var left: Int
        var top: Int
        var right: Int
        var bottom: Int
        if (mOrientation == RecyclerView.VERTICAL) {
            //是否位于第一行（到当前位置为止的spanSize之和未超过spanCount）
            var firstRow = true
            // A view with no adapter position gives -1, which skips the loop and leaves firstRow
            // true. With spanCount 3 and spans of 1, positions 0 to 2 sum to at most 3 and stay in
            // the first row, while position 3 reaches 4 and is not first.
            if (itemPosition >= 0) {
                var sum = 0
                for (i in 0..itemPosition) {
                    sum += (parent.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(i)
                    if (sum > spanCount) {
                        firstRow = false
                        break
                    }
                }
            }
            // With border off, halving the inner edges makes two neighbouring cells add up to one
            // mSpace; an odd mSpace rounds down on each half. With border on, each column instead
            // gets mSpace - spanIndex * mSpace / spanCount on the left and
            // (spanIndex + spanSize) * mSpace / spanCount on the right. With mSpace 10 and
            // spanCount 3, the columns get 10/3, 7/6 and 4/10, so every gap is 10 and column
            // totals differ only by rounding.
            if (mBorder) {
                // Full-width cells get mSpace on both sides. Testing this first keeps spanCount 1
                // away from the modulo by zero below.
                if (spanCount == spanSize) {
                    right = mSpace
                    left = mSpace
                } else {
                    if (spanIndex == 0) {
                        left = mSpace
                        right = spanSize * mSpace / spanCount
                    } else {
                        // Since 0 < spanIndex < spanCount, a zero remainder means spanIndex is
                        // spanCount - 1, the last column. A wider cell that ends at the edge falls
                        // to the next branch, where (spanIndex + spanSize) * mSpace / spanCount
                        // still equals mSpace.
                        if (spanIndex % (spanCount - 1) == 0) {
                            right = mSpace
                            left = mSpace - spanIndex * mSpace / spanCount
                        } else {
                            left = mSpace - spanIndex * mSpace / spanCount
                            right = (spanIndex + spanSize) * mSpace / spanCount
                        }
                    }
                }
                // Only the first row gets a top edge. Later rows rely on the bottom mSpace of the
                // row above, so row gaps stay at mSpace.
                top = if (firstRow) mSpace else 0
                bottom = mSpace
            } else {
                if (spanCount == spanSize) {
                    left = 0
                    right = 0
                } else {
                    if (spanIndex == 0) {
                        left = 0
                        right = mSpace / 2
                    } else {
                        if (spanIndex % (spanCount - 1) == 0) {
                            left = mSpace / 2
                            right = 0
                        } else {
                            left = mSpace / 2
                            right = mSpace / 2
                        }
                    }
                }
                // Without a border, each later row carries the whole row gap on its top.
                top = if (firstRow) 0 else mSpace
                bottom = 0
            }
        } else {
            //是否位于第一列（到当前位置为止的spanSize之和未超过spanCount）
            var firstColumn = true
            if (itemPosition >= 0) {
                var sum = 0
                for (i in 0..itemPosition) {
                    sum += (parent.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(i)
                    if (sum > spanCount) {
                        firstColumn = false
                        break
                    }
                }
            }
            if (mBorder) {
                if (spanCount == spanSize) {
                    bottom = mSpace
                    top = mSpace
                } else {
                    // Horizontally, inner edges get a fixed mSpace / 2 instead of the proportional
                    // split. Edge rows therefore total mSpace + mSpace / 2, and middle rows total
                    // mSpace.
                    if (spanIndex == 0) {
                        top = mSpace
                        bottom = mSpace / 2
                    } else {
                        if (spanIndex % (spanCount - 1) == 0) {
                            bottom = mSpace
                            top = mSpace / 2
                        } else {
                            bottom = mSpace / 2
                            top = mSpace / 2
                        }
                    }
                }
                // Only the first column gets a left edge, and every column's right mSpace forms
                // the gap to the next one.
                left = if (firstColumn) mSpace else 0
                right = mSpace
            } else {
                if (spanCount == spanSize) {
                    bottom = 0
                    top = 0
                } else {
                    if (spanIndex == 0) {
                        bottom = mSpace / 2
                        top = 0
                    } else {
                        if (spanIndex % (spanCount - 1) == 0) {
                            top = mSpace / 2
                            bottom = 0
                        } else {
                            bottom = mSpace / 2
                            top = mSpace / 2
                        }
                    }
                }
                left = if (firstColumn) 0 else mSpace
                right = 0
            }
        }
        outRect.left = left
        outRect.top = top
        outRect.right = right
        outRect.bottom = bottom
    }

}
