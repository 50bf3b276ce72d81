/*
 * Wraps the no-data layout and exposes setters for its message, top image and an optional action
 * button. The view is inflated once at construction, and BaseEmptyView adds it as its child.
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

class NullDataView(val context: Context) {
    /**
     * Set here because a null root drops XML params.
     */
    val view = LayoutInflater.from(context).inflate(R.layout.layout_null_data_view, null).apply {
        layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun setContentText(contentText: String) {
        view.findViewById<TextView>(R.id.contentText).text = contentText
    }

    fun setTopImageId(@DrawableRes imageId: Int) {
        view.findViewById<ImageView>(R.id.topImage).setImageResource(imageId)
    }

    /**
     * The listener goes on the whole view, so a tap anywhere on it triggers the callback. With
     * empty text the button is hidden, and any earlier listener stays attached because nothing
     * here clears it.
     */
    fun setBtText(btText: String, callback: View.OnClickListener) {
        if (!TextUtils.isEmpty(btText)) {
            view.findViewById<TextView>(R.id.refreshBt).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.refreshBt).text = btText
            view.setOnClickListener(callback)
        } else {
            view.findViewById<TextView>(R.id.refreshBt).visibility = View.GONE
        }
    }

}
