/*
 * Builds a grid of cells from a row count, a column count and a binder, and draws thin separator
 * lines between the cells. Callers set orientation, setColumnRow and setBinder, then call
 * notifyDataChanged. That call clears everything and rebuilds: one outer LinearLayout holds one
 * line per row (or per column when horizontal), and each line holds HolderView cells sized by the
 * binder's weights. Each cell receives an inflated layout and a binding call. Property changes
 * take effect only at the next rebuild.
 */
package com.landelia.android.activity.order.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class FormLayout : FrameLayout {
    /**
     * @see LinearLayout.VERTICAL -> 行
     * @see LinearLayout.HORIZONTAL -> 列
     */
    var orientation = LinearLayout.VERTICAL
    /**
     * Color resource for the separator lines, copied to each HolderView on every rebuild.
     */
    @ColorRes
    var color: Int = R.color.gray5
    /**
     * Drawable resource applied as this view's background on every rebuild.
     */
    @DrawableRes
    var background:Int = R.drawable.four_gray5_boder

    /**
     * Supplies the layout, weight and binding for each cell. Positions are the line index and the
     * cell index within that line.
     */
    interface HolderBinder {
        @LayoutRes
        fun onViewCreate(colRowPos: Int, itemPos: Int): Int

        /**
         * 对该项目的布局权重控制
         * 返回1的占比为 1/总占比
         */
        fun onWeight(itemPos: Int): Float
        fun onBinding(colRowPos: Int, itemPos: Int, item: ViewGroup, parent: ViewGroup)
    }

    /**
     * Without a binder, every cell gets weight 1 and no binding call is made.
     */
    private var mHolderBinder: HolderBinder? = null
    private var mColumn = 1
    private var mRow = 1
    private val mMainContainer: LinearLayout by lazy { LinearLayout(context) }
    /**
     * One LinearLayout per line, indexed by line number and refilled on each rebuild.
     */
    private val mContainers = arrayListOf<LinearLayout>()

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    /**
     * The counts are only stored here; notifyDataChanged must be called to build them.
     */
    fun setColumnRow(
        row: Int,
        column: Int
    ) {
        mRow = row
        mColumn = column
    }

    fun setBinder(binder: HolderBinder) {
        mHolderBinder = binder
    }

    fun notifyDataChanged() {
        flowing()
    }

    /**
     * Old lines and cells are removed first, so repeated rebuilds do not stack up views. In
     * vertical mode lines are rows and cells are columns; in horizontal mode the counts swap. For
     * example, 2 rows by 3 columns in horizontal mode gives 3 vertical lines of 2 cells each. A
     * count of zero or less produces no lines or cells.
     */
    private fun flowing() {
        mMainContainer.removeAllViews()
        removeAllViews()
        mContainers.clear()
        setBackground(ContextCompat.getDrawable(context, background))
        mMainContainer.orientation = orientation
        var tempRow = when (orientation) {
            LinearLayout.VERTICAL -> {
                mRow
            }
            else -> {
                mColumn
            }
        }
        val tempColumn = when (orientation) {
            LinearLayout.VERTICAL -> {
                mColumn
            }
            else -> {
                mRow
            }
        }

        if (tempRow > 0) {
            for (row in 0 until tempRow) {
                val line = LinearLayout(context)
                if (orientation == LinearLayout.VERTICAL) {
                    line.orientation = LinearLayout.HORIZONTAL
                } else if (orientation == LinearLayout.HORIZONTAL) {
                    line.orientation = LinearLayout.VERTICAL
                }
                mContainers.add(line)
            }
        }
        val matchParent = LayoutParams.MATCH_PARENT
        // A vertical grid fills the width and wraps its height; a horizontal grid does the
        // reverse.
        val widthParent = when (orientation) {
            LinearLayout.VERTICAL -> matchParent
            else -> {
                LayoutParams.WRAP_CONTENT
            }
        }
        val heightParent = when (orientation) {
            LinearLayout.VERTICAL -> LayoutParams.WRAP_CONTENT
            else -> {
                matchParent
            }
        }
        addView(mMainContainer, widthParent, heightParent)
        if (tempRow > 0) {
            //是行的循环
            for (row in 0 until tempRow) {
                val line = mContainers[row]
                if (orientation == LinearLayout.VERTICAL) {
                    mMainContainer.addView(line, widthParent, heightParent)
                } else {
                    mMainContainer.addView(line, widthParent, heightParent)
                }
                if (tempColumn > 0) {
                    //是列的循环
                    for (column in 0 until tempColumn) {
                        val child = HolderView(context)
                        if (orientation == LinearLayout.VERTICAL) {
                            // Width 0 with a weight makes the line share its width by weight. For
                            // example, weights 1, 1 and 2 give 1/4, 1/4 and 1/2 of the width.
                            line.addView(child, 0, widthParent)
                        } else {
                            line.addView(child, widthParent, widthParent)
                        }
                        // The weight is asked for by cell index only, so every line gets the same
                        // proportions.
                        val weight = mHolderBinder?.onWeight(column) ?: 1f
                        val layParam = child.layoutParams as LinearLayout.LayoutParams
                        layParam.weight = weight
                        child.layoutParams = layParam
                        itemViewBorder(row, column, child)
                        // Inflating with a null root drops the item root's own layout params, and
                        // the ones passed to addView below replace them.
                        val itemLayout = LayoutInflater.from(context)
                            .inflate(mHolderBinder?.onViewCreate(row, column) ?: 0, null)
                        if (orientation == LinearLayout.VERTICAL) {
                            child.addView(itemLayout, widthParent, heightParent)
                        } else {
                            child.addView(itemLayout, heightParent, widthParent)
                        }
                        // The HolderView wrapper is passed as item, not the inflated layout, and
                        // the inflated view is its only child.
                        mHolderBinder?.onBinding(row, column, child, line)
                    }
                }
            }
        }
    }

    /**
     * Turns on all four edges, then turns off those on the grid's outer boundary, so cells draw
     * only inner separators. Example, vertical with 2 rows and 3 columns: cell (0,0) keeps right
     * and bottom, and cell (1,2) keeps left and top. In horizontal mode, row indexes a column and
     * column indexes a row, which is why the counts in the checks are swapped.
     */
    private fun itemViewBorder(row: Int, column: Int, item: HolderView) {
        item.color = color
        item.left = true
        item.top = true
        item.right = true
        item.bottom = true
        when(orientation){
            LinearLayout.VERTICAL->{
                if (row == 0) {//第一行
                    item.top = false
                }
                if (column == 0) {//第一列
                    item.left = false
                }
                if (column == mColumn - 1) {//最后一列
                    item.right = false
                }
                if (row == mRow - 1) {//最后一行
                    item.bottom = false
                }
            }
            LinearLayout.HORIZONTAL->{
                if (row == 0) {//第一边
                    item.left = false
                }
                if (column == 0) {//上边
                    item.top = false
                }
                if (column == mRow - 1) {//下边
                    item.bottom = false
                }
                if (row == mColumn - 1) {//右边
                    item.right = false
                }
            }
        }


        item.reload()
    }

    /**
     * Cell wrapper that draws its enabled edges in onDraw, which a ViewGroup runs before drawing
     * its children.
     */
    class HolderView : FrameLayout {
        private var mPaint: Paint = Paint()
        var color: Int = R.color.gray5
        /**
         * Line width in dp, converted to pixels in reload.
         */
        var stoke = 1
        var left = false
        var top = false
        var right = false
        var bottom = false

        constructor(context: Context) : super(context)
        constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
        constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
            context,
            attributeSet,
            defStyleAttr
        )

        /**
         * Must be called after changing color, stoke or the edge flags. It also enables drawing,
         * which a FrameLayout skips by default.
         */
        fun reload() {
            mPaint.strokeWidth = QMUIDisplayHelper.dpToPx(stoke).toFloat()
            mPaint.color = ContextCompat.getColor(context, color)
            setWillNotDraw(false)
            invalidate()
        }

        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
            // Each enabled flag draws one straight line along that edge of the cell, from corner
            // to corner.
            if (left) {
                canvas?.drawLine(0f, 0f, 0f, height.toFloat(), mPaint)
            }
            if (top) {
                canvas?.drawLine(0f, 0f, width.toFloat(), 0f, mPaint)
            }
            if (right) {
                canvas?.drawLine(width.toFloat(), 0f, width.toFloat(), height.toFloat(), mPaint)
            }
            if (bottom) {
                canvas?.drawLine(0f, height.toFloat(), width.toFloat(), height.toFloat(), mPaint)
            }
        }
    }
}
