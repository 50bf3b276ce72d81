/*
 * Builds three horizontal rows of three round views inside a vertical layout and keeps them in
 * nodes row by row, so node number n sits at index n - 1: the path 1, 5, 9 lights the top-left,
 * centre and bottom-right nodes. Every update gives each node a fresh drawable, so the views'
 * backgrounds hold all the state there is.
 */
package com.landelia.android.activity.setting.gestureView

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * Small 3x3 preview of a gesture. autoLinkage lights the nodes of the given path (numbers 1 to 9,
 * as Lock9View reports them) in the given colour; clearLinkage puts every node back to grey.
 */
class LinkageGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val normalColor = Color.parseColor("#DDDDDD")
    private val nodes = ArrayList<View>()

    init {
        orientation = VERTICAL
        // Each node is 10dp square with 4dp on every side, so a row spans 54dp.
        val size = dp(10)
        val margin = dp(4)
        for (row in 0 until 3) {
            val rowLayout = LinearLayout(context)
            rowLayout.orientation = HORIZONTAL
            for (column in 0 until 3) {
                val node = View(context)
                val params = LayoutParams(size, size)
                params.setMargins(margin, margin, margin, margin)
                node.layoutParams = params
                node.background = circle(normalColor)
                rowLayout.addView(node)
                nodes.add(node)
            }
            addView(rowLayout)
        }
    }

    /**
     * Only membership counts: order and repeats in numbers change nothing, and values outside 1 to
     * 9 match no node.
     */
    fun autoLinkage(numbers: IntArray, color: Int) {
        for (i in nodes.indices) {
            nodes[i].background = circle(if (numbers.contains(i + 1)) color else normalColor)
        }
    }

    fun clearLinkage() {
        for (node in nodes) {
            node.background = circle(normalColor)
        }
    }

    private fun circle(color: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        drawable.setColor(color)
        return drawable
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 10dp gives 27.5 plus 0.5, truncated to 28.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
}
