/*
 * Shows two server-backed lists on one screen: a horizontal grid of item kinds and a vertical list
 * of popular items, both requested with protobuf bodies whose type field is 2. initView calls
 * bindView to attach the adapters, then wires pull-to-refresh to rerun both requests; initData
 * runs the same pair once. Each request posts its serialized bytes, receives the reply on the main
 * thread, and updates either the shared kind list or the materials adapter before ending the
 * refresh. bindView must run before any reply arrives, because the observers use the lateinit
 * mTypeAdapter and mEmptyLayout.
 */
package com.landelia.android.activity.mainFragment.homeFragment.cyclopediaFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.cyclopedia.CyclopediaInstrumentSecondLevelActivity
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

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Itemkind.GetItemKindLeveBaseReq
import wellalia.Itemkind.GetItemKindLeveBaseResp
import wellalia.Itemkind.NewItemKind
import wellalia.Wiki.WikiPopularInstrumentReq
import wellalia.Wiki.WikiPopularInstrumentResp

class HomeCyclopediaInstrumentFragment2 : BaseFragment() {
    /**
     * Backing list for the kind grid and for the click handler. Each non-empty kind reply replaces
     * its whole contents.
     */
    private val mTypeList = ArrayList<NewItemKind>()
    /**
     * Assigned only at the end of bindView. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mEmptyLayout: RelativeLayout
    private lateinit var mTypeAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    var homeCyclopediaMaterialsAdapter: HomeCyclopediaMaterialsAdapter? = null

    private fun bindView() {
        val mGridManager = GridManager(context, 2)
        // Horizontal orientation makes the kind grid scroll sideways rather than down.
        mGridManager.orientation = LinearLayoutManager.HORIZONTAL

        requireView().findViewById<RecyclerView>(R.id.rv_type).layoutManager = mGridManager

        mTypeAdapter = AdapterFactory.adapterGrid(context, mTypeList,
            object : GridLayoutBinder {
                override fun onBindViewHolder(
                    position: Int,
                    holder: RecyclerView.ViewHolder,
                    itemView: View
                ) {
                    val mIvType = itemView.findViewById<QMUIRadiusImageView>(R.id.iv_type)
                    val mTvType = itemView.findViewById<TextView>(R.id.tv_type)

                    // The item is looked up by holder.bindingAdapterPosition instead of the
                    // position parameter, read at bind time.
                    mTypeList[holder.bindingAdapterPosition].run {
                        GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + kindIcon, mIvType)
                        mTvType.text = kindName

                        // The position is read again when the click happens, so the activity gets
                        // the whole kind list plus the index the row holds at that moment.
                        itemView.setOnClickListener {
                            CyclopediaInstrumentSecondLevelActivity.Start(
                                activity,
                                mTypeList,
                                holder.bindingAdapterPosition
                            )
                        }
                    }
                }

                override fun layout(position: Int): Int {
                    return R.layout.item_cyclopedia_project2_type1
                }

                // Every kind cell occupies a single span.
                override fun spanSize(position: Int): Int {
                    return 1
                }
            })

        requireView().findViewById<RecyclerView>(R.id.rv_type).adapter = mTypeAdapter


        requireView().findViewById<RecyclerView>(R.id.rv_content).layoutManager =
            LinearManager(context)
        // setType(2) matches the type 2 used in both request bodies.
        homeCyclopediaMaterialsAdapter = HomeCyclopediaMaterialsAdapter(context)
        homeCyclopediaMaterialsAdapter?.setType(2)
        requireView().findViewById<RecyclerView>(R.id.rv_content).adapter =
            homeCyclopediaMaterialsAdapter

        // If view is null or the empty layout is not found, bindView returns here, leaving
        // mEmptyLayout unassigned for requestItemList's observer.
        mEmptyLayout = view?.findViewById<RelativeLayout>(R.id.empty_layout) ?: return
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null root, so the container supplies no layout params. The result is
        // kept in view, which initView and both observers read later.
        view = layoutInflater.inflate(R.layout.fragment_home_cyclopedia_instrument2, null);
        return view
    }

    override fun initView() {
        bindView()

        // Refresh reruns both requests. Each observer calls finishRefresh on completion, so the
        // spinner stops as soon as either reply completes.
        view.findViewById<SmartRefreshLayout>(R.id.srl_content).setOnRefreshListener {
            requestItemKindLeve()
            requestItemList()
        }

        // Load-more is off because each request fetches its whole list at once.
        view.findViewById<SmartRefreshLayout>(R.id.srl_content).setEnableLoadMore(false)
    }

    override fun initData() {
        requestItemKindLeve()
        requestItemList()
    }

    override fun initClick() {
    }

    /**
     * Asks for the kinds whose kind type is 2 and repopulates mTypeList from the reply.
     */
    private fun requestItemKindLeve() {
        val body =
            RequestBody.create(
                MediaType.parse("application/octet-stream"),
                GetItemKindLeveBaseReq.newBuilder()
                    .setKindType(2)
                    .build()
                    .toByteArray()
            )

        val observer = object : ResultCallbackListener<GetItemKindLeveBaseResp>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: GetItemKindLeveBaseResp) {
                val code = t.base.errCode
                val msg = t.base.errMsg
                // When HttpResultCallback.onNext returns false, the reply is ignored and the grid
                // keeps its current items.
                if (!HttpResultCallback.onNext(code, msg))
                    return

                // An empty kind reply keeps the previous kinds instead of clearing the grid.
                if (t.dataList.size <= 0)
                    return

                val typeList = mutableListOf<NewItemKind>()
                typeList.addAll(t.dataList)

                // The old size is captured before clearing so the removal notice covers the old
                // rows. For example, with 6 old and 8 new kinds, rows 0 to 5 are reported removed,
                // then rows 0 to 7 inserted.
                val oldSize = mTypeList.size

                mTypeList.clear()
                mTypeAdapter.notifyItemRangeRemoved(0, oldSize)

                mTypeList.addAll(typeList)
                mTypeAdapter.notifyItemRangeInserted(0, mTypeList.size)
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                // onComplete is called by hand so a failed request also stops the refresh spinner.
                onComplete()
            }

            override fun onComplete() {
                view.findViewById<SmartRefreshLayout>(R.id.srl_content).finishRefresh()
            }
        }
        // The network call runs on the io scheduler, and results are delivered on the main thread,
        // where the adapter notifications and view changes are made.
        val observable: Observable<GetItemKindLeveBaseResp> =
            HttpMethodManger.getInstances()
                .getApiService()
                .getItemKindLeveBase(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }

    /**
     * Fetches popular items of instrument type 2 into the materials adapter and toggles the empty
     * layout.
     */
    private fun requestItemList() {
        val body =
            RequestBody.create(
                MediaType.parse("application/octet-stream"),
                WikiPopularInstrumentReq.newBuilder().setInstrumentType(2).build().toByteArray()
            )
        val observer = object : ResultCallbackListener<WikiPopularInstrumentResp>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: WikiPopularInstrumentResp) {
                val code = t.base.errCode
                val msg = t.base.errMsg
                if (!HttpResultCallback.onNext(code, msg))
                    return

                // Hidden first so a non-empty reply clears an empty state left by an earlier
                // refresh.
                mEmptyLayout.visibility = View.GONE

                // With no items, the adapter is emptied too, and the empty layout is shown.
                if (t.dataList.size == 0) {
                    mEmptyLayout.visibility = View.VISIBLE
                    homeCyclopediaMaterialsAdapter?.setData(t.dataList)
                } else {
                    homeCyclopediaMaterialsAdapter?.setData(t.dataList)
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                // Same as the kind request: the spinner is finished even on error.
                onComplete()
            }

            override fun onComplete() {
                view.findViewById<SmartRefreshLayout>(R.id.srl_content).finishRefresh()
            }
        }
        // Built like the kind request but calls wikiPopupList with the popular-instrument body.
        val observable: Observable<WikiPopularInstrumentResp> = HttpMethodManger.getInstances()
            .getApiService()
            .wikiPopupList(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }
}
