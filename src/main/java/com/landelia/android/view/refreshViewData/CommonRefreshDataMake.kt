/*
 * After a page of a paged list loads, ends the SmartRefreshLayout refresh or load-more and shows
 * or hides the empty view. Every argument may be null.
 */
package com.landelia.android.view.refreshViewData

import android.view.View
import com.landelia.android.MyApplication
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 分页列表加载完一页后统一处理刷新控件和空数据视图
 */
class CommonRefreshDataMake {
    companion object {

        /**
         * pageIndex 为刚加载的页码（从 1 开始）。第 1 页结束下拉刷新，没有数据时显示 noDataView；
         * 之后的页结束上拉加载。返回条数不足一页时不再加载更多
         */
        fun <T> refreshData(refreshLayout: SmartRefreshLayout?, noDataView: View?, list: List<T>?, pageIndex: Int) {
            val size = list?.size ?: 0
            if (pageIndex <= 1) {
                refreshLayout?.finishRefresh()
                noDataView?.visibility = if (size == 0) View.VISIBLE else View.GONE
            }
            // This check runs for every page, the first included, and a null list counts as 0
            // items. If pageSize were 10, a first page of 7 items would end the refresh and also
            // mark no more data, while a page of exactly 10 leaves load-more open.
            if (size < MyApplication.pageSize) {
                refreshLayout?.finishLoadMoreWithNoMoreData()
            } else {
                refreshLayout?.finishLoadMore()
            }
        }
    }
}
