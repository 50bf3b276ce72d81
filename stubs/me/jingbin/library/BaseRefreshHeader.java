// Stand-in for ByRecyclerView's BaseRefreshHeader (me.jingbin.library), which no registry serves: the pull-to-refresh
// header that ByRecyclerView shows above its rows. ByRecyclerView sets how much of the header view shows while it
// is pulled and tells the header each change of state; the header only draws its state.
package me.jingbin.library;

import android.view.View;

public interface BaseRefreshHeader {

    /** Pulled less than the header's height: letting go closes it. */
    int STATE_NORMAL = 0;
    /** Pulled the header's full height: letting go refreshes. */
    int STATE_RELEASE_TO_REFRESH = 1;
    /** Refreshing, until ByRecyclerView.setRefreshing(false). */
    int STATE_REFRESHING = 2;
    /** Refresh finished; the header is closing. */
    int STATE_DONE = 3;

    /** The view shown above the rows; its own measured height is the pull needed to refresh. */
    View getHeaderView();

    /** Called with one of the STATE_ values whenever the state changes. */
    void onStateChanged(int state);
}
