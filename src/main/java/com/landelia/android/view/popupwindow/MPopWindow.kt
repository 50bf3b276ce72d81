/*
 * Builds popup windows whose content is inflated from a layout resource and sized to wrap that
 * content. The Builder collects a context, layout id, touch flags and background; build() inflates
 * the layout, creates the MPopWindow, applies the flags through init(), then resets its fields so
 * the same Builder can start another window.
 */
package com.landelia.android.view.popupwindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

class MPopWindow : PopupWindow {

    /**
     * Holds the content view given to the constructor, so callers can reach it after build().
     */
    var view: View

    constructor(resource: View, width: Int, height: Int) : super(resource, width, height) {
        view = resource
    }

    /**
     * build() calls this right after construction, so the window starts with the Builder's touch
     * flags and background.
     */
    fun init(outTouchable: Boolean, touchable: Boolean, background: Drawable) {
        setOutsideTouchable(outTouchable)
        setTouchable(touchable)
        setBackgroundDrawable(background)
    }

    class Builder() {
        private var mContext: Context? = null
        private var mResource = 0
        private var mOutTouchable = true
        private var mTouchable = true
        private var mBackground: Drawable = ColorDrawable()

        fun with(context: Context): Builder {
            mContext = context
            return this
        }

        fun layout(resource: Int): Builder {
            mResource = resource
            return this
        }

        fun outTouch(enable: Boolean) {
            mOutTouchable = enable
        }

        fun touchable(enable: Boolean) {
            mTouchable = enable
        }

        fun background(background: Drawable) {
            mBackground = background
        }

        fun build(): MPopWindow {
            // Inflated with a null parent, so the root's layout params are ignored and the
            // WRAP_CONTENT sizes below set the window size.
            val view = LayoutInflater.from(mContext).inflate(mResource, null)
            val mPopupWindow: MPopWindow =
                MPopWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            mPopupWindow.init(mOutTouchable, mTouchable, mBackground)

            // Clear the builder state once the window has been created
            mContext = null
            mResource = 0
            mOutTouchable = true
            mTouchable = true
            mBackground = ColorDrawable()
            return mPopupWindow
        }
    }
}
