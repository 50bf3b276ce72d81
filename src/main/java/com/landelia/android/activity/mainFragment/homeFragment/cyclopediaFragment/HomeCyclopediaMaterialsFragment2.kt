/*
 * Shows a horizontal two-row grid of material kinds and a vertical list of popular instruments,
 * each loaded by its own protobuf POST request. Both requests run once in initData and again on
 * every pull-to-refresh, and each request's completion or error ends the refresh animation.
 * bindView must run in initView before any response arrives, because the response handlers use the
 * lateinit adapter and empty layout it sets up. A successful kinds response replaces mTypeList,
 * which the grid binder reads and which is passed whole to the second-level screen when a kind is
 * tapped.
 */
package com.landelia.android.activity.mainFragment.homeFragment.cyclopediaFragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.cyclopedia.CyclopediaMaterialsSecondLevelActivity
import com.landelia.android.activity.mainFragment.adapter.HomeCyclopediaMaterialsAdapter
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.GridLayoutBinder
import com.landelia.android.view.recyclerview.manager.GridManager
import com.landelia.android.view.recyclerview.manager.LinearManager
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Itemkind
import wellalia.Wiki

class HomeCyclopediaMaterialsFragment2 : BaseFragment() {

    /**
     * Backing list for the kinds grid. The binder reads it by position and each non-empty kinds
     * response replaces its contents.
     */
    private val mTypeList = ArrayList<Itemkind.NewItemKind>()
    /**
     * Assigned in bindView. The kinds response handler notifies it directly, so it must be set
     * before that response arrives.
     */
    private lateinit var mTypeAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    var homeCyclopediaMaterialsAdapter: HomeCyclopediaMaterialsAdapter? = null
    /**
     * Shown only when the instrument response carries no items.
     */
    private lateinit var mEmptyLayout: RelativeLayout

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent and stored in the inherited view property, which the other
        // methods read to find the refresh layout.
        view = layoutInflater.inflate(R.layout.fragment_home_cyclopedia_materials2, null)
        return view
    }

    /**
     * Load-more is turned off, so only a pull-down triggers new requests.
     */
    override fun initView() {
        bindView()
        view.findViewById<SmartRefreshLayout>(R.id.srl_content)
            .setOnRefreshListener {
                // Both requests call finishRefresh when they end, so the animation stops when the
                // first of the two finishes.
                requestItemKindLeve()
                requestItemList()
            }
        view.findViewById<SmartRefreshLayout>(R.id.srl_content)
            .setEnableLoadMore(false)
    }

    override fun initData() {
        requestItemKindLeve()
        requestItemList()
    }

    override fun initClick() {}

    /**
     * 绑定控件
     */
    private fun bindView() {
        val context = this.context

        //材料类型列表
        val manager = GridManager(context, 2)
        // Span count 2 with horizontal orientation gives two rows that scroll sideways. spanSize
        // of 1 puts each kind in one row cell.
        manager.orientation = GridLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.rv_type).layoutManager = manager
        mTypeAdapter =
            AdapterFactory.adapterGrid(context, mTypeList, object : GridLayoutBinder {
                override fun spanSize(position: Int): Int {
                    return 1
                }

                override fun layout(position: Int): Int {
                    return R.layout.item_cyclopedia_project2_type1
                }

                override fun onBindViewHolder(
                    position: Int,
                    holder: RecyclerView.ViewHolder,
                    itemView: View
                ) {
                    val iv: QMUIRadiusImageView = itemView.findViewById(R.id.iv_type)
                    val tv: TextView = itemView.findViewById(R.id.tv_type)
                    // The click listener reads bindingAdapterPosition again when tapped, so it
                    // uses the item's position at tap time.
                    val itemType: Itemkind.NewItemKind = mTypeList[holder.bindingAdapterPosition]
                    // The icon URL is the shared file base URL, a slash and the kind's icon path.
                    GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + itemType.kindIcon, iv)
                    tv.text = itemType.kindName
                    itemView.setOnClickListener {
                        // Passes the whole kind list plus the tapped index, not just the single
                        // kind.
                        CyclopediaMaterialsSecondLevelActivity.Start(
                            activity,
                            mTypeList,
                            holder.bindingAdapterPosition
                        )
                    }
                }
            })
        requireView().findViewById<RecyclerView>(R.id.rv_type).adapter = mTypeAdapter

        //内容列表
        requireView().findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearManager(context)
        homeCyclopediaMaterialsAdapter = HomeCyclopediaMaterialsAdapter(context)
        homeCyclopediaMaterialsAdapter?.type = 1
        requireView().findViewById<RecyclerView>(R.id.rv_content).adapter = homeCyclopediaMaterialsAdapter

        //空布局
        mEmptyLayout = view?.findViewById<RelativeLayout>(R.id.rl_no_data) ?: return
    }

    /**
     * 接口-获取分类列表
     */
    private fun requestItemKindLeve() {
        // The request is the serialized protobuf message sent as raw octet-stream bytes, with a
        // fixed kind type.
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            Itemkind.GetItemKindLeveBaseReq.newBuilder().setKindType(3).build().toByteArray()
        )
        val observer: ResultCallbackListener<Itemkind.GetItemKindLeveBaseResp> = object : ResultCallbackListener<Itemkind.GetItemKindLeveBaseResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                // Errors also end the refresh animation, through the same path as a normal
                // completion.
                onComplete()
            }

            override fun onComplete() {
                view.findViewById<SmartRefreshLayout>(R.id.srl_content).finishRefresh()
            }

            override fun onNext(t: Itemkind.GetItemKindLeveBaseResp) {
                // When the base error check returns false, the grid is left unchanged.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                // An empty kinds result keeps the kinds already shown, while an empty instrument
                // result clears its list.
                if (t.dataList.size <= 0) return
                val tempList = ArrayList<Itemkind.NewItemKind>()
                tempList.addAll(t.dataList)
                // The old size is saved before clearing so the removal can be reported. For
                // example, 6 old kinds and 4 new ones report removal of range 0 to 6, then
                // insertion of range 0 to 4.
                val tempSize = mTypeList.size
                mTypeList.clear()
                mTypeAdapter.notifyItemRangeRemoved(0, tempSize)
                mTypeList.addAll(tempList)
                mTypeAdapter.notifyItemRangeInserted(0, mTypeList.size)
            }

            override fun onSubscribe(d: Disposable) {

            }
        }
        // Network work runs on the IO scheduler and results are delivered on the main thread,
        // where the handlers change views.
        val observable = HttpMethodManger.instances.apiService.getItemKindLeveBase(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // Hands the observable and observer to the shared manager, which starts the request.
        HttpMethodManger.instances.start(observable, observer)
    }

    /**
     * 接口-获取热门器材列表
     */
    private fun requestItemList() {

        // Same octet-stream protobuf request shape as the kinds call, with a fixed instrument
        // type.
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            Wiki.WikiPopularInstrumentReq.newBuilder().setInstrumentType(1).build().toByteArray()
        )
        val observer: ResultCallbackListener<Wiki.WikiPopularInstrumentResp> = object : ResultCallbackListener<Wiki.WikiPopularInstrumentResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                onComplete()
            }

            override fun onComplete() {
                view.findViewById<SmartRefreshLayout>(R.id.srl_content).finishRefresh()
            }

            override fun onNext(t: Wiki.WikiPopularInstrumentResp) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                // An empty result shows the empty layout and hands the empty list to the adapter,
                // so earlier items are cleared.
                if (t.dataList.size == 0) {
                    mEmptyLayout.visibility = View.VISIBLE
                    homeCyclopediaMaterialsAdapter?.setData(t.dataList)
                } else {
                    // A non-empty result hides the empty layout before the adapter gets the new
                    // items.
                    mEmptyLayout.visibility = View.GONE
                    homeCyclopediaMaterialsAdapter?.setData(t.dataList)
                }
            }

            override fun onSubscribe(d: Disposable) {

            }
        }
        // Threading matches the kinds request, so onNext can safely change the empty layout's
        // visibility and the adapter.
        val observable = HttpMethodManger.instances.apiService.wikiPopupList(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, observer)
    }
}
