/*
 * Shows a category browser with three parts: a five-column grid of hot categories, a list of
 * first-level categories, and a label view holding the children of the highlighted row. initData
 * sends two protobuf requests, getHotData and requestItemKindLeve. Their main-thread callbacks
 * refill shared ArrayLists and notify adapters that bindView builds, so the lateinit adapters and
 * mType2LabelsView must exist before any response arrives. Tapping a row changes the highlight and
 * rebuilds the labels from that row's children. Tapping a label or a hot cell opens
 * CyclopediaProjectSecondLevelActivity with a child list and a start index. If either request
 * fails, an error view appears, and its retry sends both requests again.
 */
package com.landelia.android.activity.mainFragment.homeFragment.cyclopediaFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.cyclopedia.CyclopediaProjectSecondLevelActivity
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.emptyView.BaseEmptyView
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.GridLayoutBinder
import com.landelia.android.view.recyclerview.adapter.LinearLayoutBinder
import com.landelia.android.view.recyclerview.manager.GridManager
import com.landelia.android.view.recyclerview.manager.LinearManager
import com.donkingliang.labels.LabelsView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Itemkind.GetHotItemKindReq
import wellalia.Itemkind.GetHotItemKindResp
import wellalia.Itemkind.GetItemKindLeveBaseReq
import wellalia.Itemkind.GetItemKindLeveBaseResp
import wellalia.Itemkind.NewItemKind

class HomeCyclopediaProjectFragment2 : BaseFragment() {

    /**
     * Adapter position of the highlighted first-level row. It starts at 0, so the first row is
     * highlighted, and it is set back to 0 each time the level list reloads.
     */
    private var mType1Clicker = 0

    /**
     * Hot categories shown in the grid. getHotData replaces the whole list on each success.
     */
    private val mRecommendType1List = ArrayList<NewItemKind>()
    /**
     * First-level categories with their childrenList. The side list draws from it, and the
     * hot-grid click handler searches it by kindId.
     */
    private val mType1List = ArrayList<NewItemKind>()
    private lateinit var mType1Adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    private lateinit var mRecommendAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    /**
     * Children of the highlighted row, kept in the same order as the labels, so a label's position
     * indexes this list directly.
     */
    private val mType2List = ArrayList<NewItemKind>()
    private lateinit var mType2LabelsView: LabelsView

    /**
     * Name of the highlighted row. It is written only while that row is being bound, and it
     * becomes the title passed when a label is tapped.
     */
    private var mFirstLevel = ""

    private var mPosition = 0

    /**
     * The two requests are independent, so their responses can arrive in either order.
     */
    override fun initData() {
        getHotData()
        requestItemKindLeve()
    }

    private fun bindView() {
        // Five columns, and spanSize returns 1, so each hot category fills one cell.
        var gridManager = GridManager(context, 5)
        gridManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rv_type1).layoutManager = gridManager
        mRecommendAdapter = AdapterFactory.adapterGrid(context, mRecommendType1List, object : GridLayoutBinder {

            override fun layout(position: Int): Int {
                return R.layout.item_cyclopedia_project2_type1s
            }

            override fun spanSize(position: Int): Int {
                return 1
            }

            override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, itemView: View) {
                var ivType = itemView.findViewById<QMUIRadiusImageView>(R.id.iv_type)
                var tvType = itemView.findViewById<TextView>(R.id.tv_type)
                var item = mRecommendType1List[holder.bindingAdapterPosition]
                GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + item.kindIcon, ivType)
                tvType.text = item.kindName
                itemView.setOnClickListener {
                    // The hot entry is not opened directly. Its kindId is matched against
                    // mType1List so that the full first-level children are used, and the last
                    // match wins. Before the level list loads there is no match, so the tap only
                    // shows a warning toast.
                    var matchedKind: NewItemKind? = null
                    mType1List.forEach {
                        if (it.kindId == item.kindId) {
                            matchedKind = it
                        }
                    }
                    if (matchedKind == null) {
                        ToastManager.imageToastWarn("当前分类不存在")
                        return@setOnClickListener
                    }
                    if (matchedKind!!.childrenList.size < 1) {
                        ToastManager.imageToastWarn("当前分类没有下级")
                        return@setOnClickListener
                    }
                    // The matched children are copied into a new ArrayList and the activity opens
                    // at index 0.
                    var arrayList = ArrayList<NewItemKind>()
                    arrayList.addAll(matchedKind!!.childrenList)
                    CyclopediaProjectSecondLevelActivity.Start(getActivity(), matchedKind!!.kindName, arrayList, 0)
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_type1).adapter = mRecommendAdapter

        requireView().findViewById<RecyclerView>(R.id.rv_type2).layoutManager = LinearManager(context)
        mType1Adapter = AdapterFactory.adapterLinear(context, mType1List, object : LinearLayoutBinder {
            override fun layout(position: Int): Int {
                return R.layout.item_cyclopedia_project2_type2
            }

            override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, itemView: View) {
                var rlType = itemView.findViewById<RelativeLayout>(R.id.rl_type)
                var tvType = itemView.findViewById<TextView>(R.id.tv_type)
                var item = mType1List[holder.bindingAdapterPosition]
                tvType.text = item.kindName

                // The highlighted row gets a white background and red text; every other row gets
                // the bg colour and black2 text.
                if (mType1Clicker == holder.bindingAdapterPosition) {
                    rlType.background = ContextCompat.getDrawable(context, R.color.white)
                    tvType.setTextColor(ContextCompat.getColor(context, R.color.red1))

                    mFirstLevel = item.kindName
                } else {

                    tvType.setTextColor(ContextCompat.getColor(context, R.color.black2))
                    rlType.background = ContextCompat.getDrawable(context, R.color.bg)
                }
                itemView.setOnClickListener {
                    // Example: row 0 is highlighted and row 3 is tapped. mType1Clicker becomes 3,
                    // and rows 3 and 0 are both rebound, so row 3 turns white and red while row 0
                    // goes back to normal.
                    var previousClicker = mType1Clicker
                    mType1Clicker = holder.bindingAdapterPosition
                    // The adapter of rv_type2 is mType1Adapter, so these calls rebind only the two
                    // rows involved.
                    requireView().findViewById<RecyclerView>(R.id.rv_type2).adapter?.notifyItemChanged(holder.bindingAdapterPosition)
                    requireView().findViewById<RecyclerView>(R.id.rv_type2).adapter?.notifyItemChanged(previousClicker)

                    mType2List.clear();
                    mType2LabelsView.setLabels(ArrayList<String>())
                    // The child list is read from the tapped row at click time, which keeps
                    // mType2List in step with the new highlight.
                    mType2List.addAll(mType1List[holder.bindingAdapterPosition].childrenList)

                    var list = ArrayList<String>()
                    mType2List.forEach {
                        list.add(it.kindName)
                    }
                    mType2LabelsView.setLabels(list)

                    // The noData panel is visible exactly when the tapped row has no children.
                    if (mType2List.size <= 0) {
                        requireView().findViewById<RelativeLayout>(R.id.noData).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.noData).visibility = View.GONE
                    }
                }
            }

        })
        requireView().findViewById<RecyclerView>(R.id.rv_type2).adapter = mType1Adapter

        mType2LabelsView = view.findViewById<LabelsView>(R.id.lv_type3)
        // Because the labels were built in mType2List order, position selects the tapped child,
        // and the whole child list is passed along with it.
        mType2LabelsView.setOnLabelClickListener { label, _, position ->
            label?.isSelected = true
            CyclopediaProjectSecondLevelActivity.Start(getActivity(), mFirstLevel, mType2List, position)
        }
    }

    override fun initClick() {
    }

    // 获取分类层级列表, 默认展示第一个分类的下级列表
    fun requestItemKindLeve() {
        // The request is serialised to protobuf bytes and sent as octet-stream with kind type 1.
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            GetItemKindLeveBaseReq.newBuilder().setKindType(1).build().toByteArray()
        )
        val callback = object : ResultCallbackListener<GetItemKindLeveBaseResp>() {
            override fun onNext(t: GetItemKindLeveBaseResp) {
                val error = t.base.errCode
                val msg = t.base.errMsg
                // When HttpResultCallback.onNext rejects the base code, the callback returns early
                // and the lists keep their earlier content.
                if (!HttpResultCallback.onNext(error, msg)) {
                    return
                }
                // The empty view is hidden before the data is checked, so an empty dataList hides
                // it but leaves the earlier list and labels unchanged.
                requireView().findViewById<BaseEmptyView>(R.id.baseEmptyView).hide()

                if (t.dataList.size <= 0) return

                // The adapter is notified after the clear and again after the add, so it never
                // sees a count that differs from the list.
                mType1List.clear()
                mType1Adapter.notifyDataSetChanged()
                mType1List.addAll(t.dataList)
                mType1Adapter.notifyDataSetChanged()

                if (mType1List.size <= 0) return

                // The labels default to the first row's children, and the highlight is reset to
                // the first row to match.
                mType1Clicker = 0
                mType2List.clear()
                // Old label views are removed before labels for the first row's children are set.
                // This matches the highlight reset to row 0.
                mType2LabelsView.removeAllViews()
                mType2List.addAll(t.dataList[0].childrenList)

                var list = ArrayList<String>()
                mType2List.forEach {
                    list.add(it.kindName)
                }
                mType2LabelsView.setLabels(list)
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)

                // The retry sends both requests again, even though only this one failed.
                requireView().findViewById<BaseEmptyView>(R.id.baseEmptyView).showNetworkErrorView {
                    getHotData()
                    requestItemKindLeve()
                }
            }

            override fun onSubscribe(d: Disposable) {}

            override fun onComplete() {}
        }
        // The network call runs on the io scheduler and results come back on the main thread, so
        // onNext can touch views.
        val tObservable =
            HttpMethodManger.instances.apiService.getItemKindLeveBase(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(tObservable, callback)
    }

    fun getHotData(){
        // It asks for 0 hot kinds and 10 hot parts, and only hotPartsList is read from the
        // response.
        val getHotItemKindReq: GetHotItemKindReq = GetHotItemKindReq.newBuilder().setHotKindNum(0).setHotPartsNum(
            10
        ).build()
        val body = RequestBody.create(
                MediaType.parse("application/octet-stream"),
                getHotItemKindReq.toByteArray()
        )
        val callback: ResultCallbackListener<GetHotItemKindResp> = object : ResultCallbackListener<GetHotItemKindResp>() {
            override fun onNext(t: GetHotItemKindResp) {
                val error = t.base.errCode
                val msg = t.base.errMsg
                if (!HttpResultCallback.onNext(error, msg)) {
                    return
                }
                // On success the old hot entries are cleared and replaced with the new ones, with
                // a notify before and after the add.
                mRecommendType1List.clear()
                mRecommendAdapter.notifyDataSetChanged()

                mRecommendType1List.addAll(t.data.hotPartsList)

                mRecommendAdapter.notifyDataSetChanged()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)

                // Like the level request, this failure retries both requests.
                requireView().findViewById<BaseEmptyView>(R.id.baseEmptyView).showNetworkErrorView {
                    getHotData()
                    requestItemKindLeve()
                }
            }

            override fun onSubscribe(d: Disposable) {}
            override fun onComplete() {}
        }
        val observable =
            HttpMethodManger.instances.apiService.getHotItemKind(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, callback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with no parent and stored in view, and bindView later reads the
        // label view from it.
        view = layoutInflater.inflate(R.layout.fragment_home_cyclopedia_project2, null)
        return view
    }

    /**
     * This builds the adapters and the label view that both response callbacks depend on.
     */
    override fun initView() {
        bindView()
    }
}
