/*
 * Builds a bordered table in code: a vertical LinearLayout to which callers append rows in call
 * order. A row can be a centred title, a key/value pair with no inner lines, or a key/value pair
 * split by weights with divider lines. Each cell is a TableTextView whose setBorder flags draw the
 * inner lines, while the container's background drawable frames the whole table.
 */
package com.landelia.android.activity.order.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class OrderTableView : LinearLayout {
    /**
     * All three constructors apply the same orientation and background, so a table inflated from
     * XML matches one built in code.
     */
    constructor(context: Context) : super(context) {
        orientation = VERTICAL
        background = ContextCompat.getDrawable(context, R.drawable.left_top_right_bottom_border_only_gray5)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = VERTICAL
        background = ContextCompat.getDrawable(context, R.drawable.left_top_right_bottom_border_only_gray5)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        background = ContextCompat.getDrawable(context, R.drawable.left_top_right_bottom_border_only_gray5)
    }

    /**
     * The title is 36 dp tall, spans the full width and draws only its bottom edge, which
     * separates it from the rows below.
     */
    fun insertTitle(content: String) {
        val textView = TableTextView(context)
        textView.text = content
        textView.gravity = Gravity.CENTER
        textView.background = ContextCompat.getDrawable(context, R.drawable.left_top_right_top_bg)
        addView(textView, LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(36))
        textView.setBorder(false, false, false, true)
        requestLayout()
    }

    /**
     * Both cells wrap their text and get no border flags, so these rows draw no divider lines of
     * their own.
     */
    fun insertContent(key: String, value: String) {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = HORIZONTAL
        addView(linearLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        val textView1 = TableTextView(context)
        textView1.text = key
        textView1.setTextColor(ContextCompat.getColor(context, R.color.gray2))
        linearLayout.addView(textView1, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        val textView2 = TableTextView(context)
        textView2.text = value
        textView2.setTextColor(ContextCompat.getColor(context, R.color.black3))
        linearLayout.addView(textView2, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        requestLayout()
    }

    /**
     * The key cell fills the row height and draws a top line. The value cell draws left and top
     * lines, which gives a divider above each row and one between key and value. Both cells start
     * at MATCH_PARENT width, and the layout shares the row width out by the weights 3 and 1.
     */
    fun insertItem(key: String, value: String) {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = HORIZONTAL
        addView(linearLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        val textView1 = TableTextView(context)
        textView1.text = key
        textView1.setTextColor(ContextCompat.getColor(context, R.color.gray2))
        linearLayout.addView(textView1, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 3f))
        textView1.setBorder(false, true, false, false)

        val textView2 = TableTextView(context)
        textView2.text = value
        textView2.setTextColor(ContextCompat.getColor(context, R.color.black3))
        linearLayout.addView(textView2, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f))
        textView2.setBorder(true, true, false, false)
        requestLayout()
    }
}
