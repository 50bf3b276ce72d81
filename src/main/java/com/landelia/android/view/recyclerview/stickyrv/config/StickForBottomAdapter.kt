/*
 * Adapter for a single-row list whose only row starts as a loading placeholder and becomes a feed
 * row holding a content container. Binding the placeholder calls the registered listener.
 * onTabsLoaded flips row 0's view type and refreshes the row, so a feed holder is created and its
 * container is exposed through contentView.
 */
package com.landelia.android.view.recyclerview.stickyrv.config

import android.graphics.Color
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity

import com.landelia.android.R

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class StickForBottomAdapter(private val activity: FragmentActivity) :
    BaseByRecyclerViewAdapter<String, BaseByViewHolder<String>>() {
    /**
     * Exposed as a plain Java field; it stays null until a feed holder has been created.
     */
    @JvmField
    var contentView: RelativeLayout? = null
    fun getContentView() = contentView
    /**
     * Chooses row 0's view type; it is false until onTabsLoaded and nothing here sets it back.
     */
    private var tabsLoaded = false
    private var loadingTabsListener: (() -> Unit)? = null
    /**
     * Only row 0 exists, and it uses the loading type until tabs are loaded.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && !tabsLoaded) {
            VIEW_TYPE_LOADING_TABS
        } else {
            VIEW_TYPE_FEEDS
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): BaseByViewHolder<String> {
        if (viewType == VIEW_TYPE_LOADING_TABS) {
            return LoadingViewHolder(parent, R.layout.stickyrv_item_loading_footer)
        }
        return FeedViewHolder(
            parent, R.layout.stickyrv_item_main_feeds2, activity
        ).apply {
            // Each new feed holder overwrites this, so contentView refers to the most recently
            // created container.
            this@StickForBottomAdapter.contentView = contentView
        }
    }

    /**
     * Fixed at one row, whatever data the base adapter holds.
     */
    override fun getItemCount(): Int = 1

    override fun onBindViewHolder(holder: BaseByViewHolder<String>, position: Int) {
        if (holder is LoadingViewHolder) {
            // Runs on every bind of the placeholder, so the listener can fire more than once if
            // the row is rebound before onTabsLoaded.
            loadingTabsListener?.invoke()
        }
    }

    fun setLoadingTabsListener(listener: () -> Unit) {
        loadingTabsListener = listener
    }

    fun onTabsLoaded() {
        tabsLoaded = true
        // Refreshes row 0 through the base adapter, so its view type is read again and comes back
        // as the feed type.
        refreshNotifyItemChanged(0)
    }

    class FeedViewHolder(
        viewGroup: ViewGroup,
        @LayoutRes layout: Int,
        activity: FragmentActivity
    ) : BaseByViewHolder<String>(viewGroup, layout) {
        /**
         * Looked up once when the holder is built; the adapter copies it into its own contentView.
         */
        val contentView: RelativeLayout = getView(R.id.rl_content_container)
        override fun onBaseBindView(holder: BaseByViewHolder<String>, bean: String, i: Int) {

        }
    }

    class LoadingViewHolder(
        viewGroup: ViewGroup, @LayoutRes layout: Int
    ) : BaseByViewHolder<String>(viewGroup, layout) {
        override fun onBaseBindView(holder: BaseByViewHolder<String>, bean: String, i: Int) {
        }
    }

    companion object {
        private const val VIEW_TYPE_LOADING_TABS = 1
        private const val VIEW_TYPE_FEEDS = 2

        //tab字体颜色
        private val COLOR_TAB_NORMAL: Int by lazy {
            Color.parseColor("#333333")
        }

        private val COLOR_TAB_SELECTED: Int by lazy {
            Color.parseColor("#2483D9")
        }
    }
}
