/*
 * Holds at most one of three children at a time: a skeleton placeholder, a no-data view or a
 * network-error view; hide removes them all. Each switch removes the current children before
 * adding the new one, and every constructor starts in the no-data state. The no-data and error
 * views are created on first use and reused afterwards.
 */
package com.landelia.android.view.emptyView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.landelia.android.view.skeleton.BaseSkeleton

class BaseEmptyView : RelativeLayout {

    var nullDataView: NullDataView? = null
    var networkErrorView: NetworkErrorView? = null
    /**
     * Kept so that later state changes and hide can stop its animator.
     */
    var skeleton: BaseSkeleton? = null

    constructor(context: Context) : super(context) {
        showNullDataView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        showNullDataView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        showNullDataView()
    }

    fun showSkeletonView(skeleton: BaseSkeleton) {
        this.skeleton = skeleton
        removeAllViews()
        visibility = View.VISIBLE
        addView(skeleton.view)
    }

    fun showNullDataView() {
        if (nullDataView == null) {
            nullDataView = NullDataView(context)
        }
        skeleton?.stopAnimator()
        removeAllViews()
        visibility = View.VISIBLE

        addView(nullDataView?.view)
    }

    fun showNetworkErrorView() {
        showNetworkErrorView(null)
    }

    /**
     * A null callback clears the error view's click listener and hides its retry button; see
     * NetworkErrorView.refreshClick.
     */
    fun showNetworkErrorView(callback: View.OnClickListener?) {
        if (networkErrorView == null) {
            networkErrorView = NetworkErrorView(context)
        }
        networkErrorView?.refreshClick(callback)
        skeleton?.stopAnimator()
        removeAllViews()
        visibility = View.VISIBLE

        addView(networkErrorView?.view)
    }

    fun hide() {
        visibility = View.GONE
        // Hiding, like switching to another state, stops the skeleton animator.
        skeleton?.stopAnimator()
        removeAllViews()
    }

}
