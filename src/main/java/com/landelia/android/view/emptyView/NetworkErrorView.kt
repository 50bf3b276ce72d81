/*
 * Wraps the network-error layout and lets callers change its message, top image and retry button.
 * The click listener is set on the whole inflated view, not on the button alone.
 */
package com.landelia.android.view.emptyView

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.landelia.android.R

class NetworkErrorView(val context: Context) {
    /**
     * Inflating with a null root drops XML layout params, so they are set here.
     */
    val view = LayoutInflater.from(context).inflate(R.layout.layout_network_error_view, null).apply {
        layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun setContentText(contentText: String) {
        view.findViewById<TextView>(R.id.noDataText).text = contentText
    }

    fun setTopImageId(@DrawableRes imageId: Int) {
        view.findViewById<ImageView>(R.id.topImage).setImageResource(imageId)
    }

    /**
     * A null callback removes any earlier listener and hides the button, so the error message
     * shows with no retry action.
     */
    fun refreshClick(callback: View.OnClickListener?) {
        view.setOnClickListener(callback)
        if (callback == null) {
            view.findViewById<TextView>(R.id.noDataBt).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.noDataBt).visibility = View.VISIBLE
        }
    }

    /**
     * Empty text hides the button but leaves any listener set earlier in place; non-empty text
     * shows the button and attaches the callback through refreshClick.
     */
    fun setBtText(btText: String, callback: View.OnClickListener) {
        if (!TextUtils.isEmpty(btText)) {
            view.findViewById<TextView>(R.id.noDataBt).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.noDataBt).text = btText
            refreshClick(callback)
        } else {
            view.findViewById<TextView>(R.id.noDataBt).visibility = View.GONE
        }
    }

}
