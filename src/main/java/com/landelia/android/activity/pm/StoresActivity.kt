/*
 * Shows the signed-in account's stores as a card at the top of a pull-to-refresh list, followed by
 * a header row and pages of guide entries for the current store. A refresh first fetches the store
 * list, keeps the first store as the card and writes its storeId into the activity's intent
 * extras. When that call completes or fails, the guide list is requested for the storeId read back
 * from those extras, while load-more skips the store call and fetches only the next guide page.
 * mList is the single backing list: layout() picks a row layout from each item's type and
 * onBindViewHolder fills that row, and both network results are applied on the main thread.
 */
package com.landelia.android.activity.pm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.landelia.android.R
import com.landelia.android.activity.htmlContent.HtmlContentActivity
import com.landelia.android.activity.pm.model.StoreCardModel
import com.landelia.android.activity.pm.model.StoresGuideModels
import com.landelia.android.activity.pm.view.StorePicker
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.LinearLayoutBinder
import com.landelia.android.view.recyclerview.manager.LinearManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_stores.*
import kotlinx.android.synthetic.main.item_store_card.view.*
import kotlinx.android.synthetic.main.item_store_guide.view.*
import kotlinx.android.synthetic.main.item_text1.view.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Chmystore
import wellalia.Chstore

class StoresActivity : BaseActivity(), LinearLayoutBinder {
    /**
     * Rows of mixed types shown in order: a StoreCardModel at index 0 once a store is loaded, then
     * a String header, then StoresGuideModels entries. The picker callback and the first-page
     * cleanup both rely on the card being first.
     */
    @JvmField
    val mList = ArrayList<Any>()

    /**
     * Created on first use, with this activity passed as the binder, so the adapter gets its row
     * layouts and bindings from layout() and onBindViewHolder over mList.
     */
    internal val mAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder> by lazy {
        AdapterFactory.adapterLinear(this, mList, this)
    }

    /**
     * 所有门店
     */
    private var mStoreList = ArrayList<Chmystore.MyStoreInfo>()

    /**
     * 集美指南 page index
     */
    private var pageIndex: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        // The status bar is made translucent and set to light mode before the layout is set up.
        init(this, R.layout.activity_stores)
    }

    override fun initView() {
        rv_content.layoutManager = LinearManager(this)
        rv_content.adapter = mAdapter

        // Pull-down reloads the stores and then the first guide page. A missing account gives an
        // empty accountId rather than skipping the request.
        srl_content.setOnRefreshListener {
            requestStoreInfo(UserTokenManager.getAccountMessage()?.accountId ?: "", true)
        }
        // Load-more takes the isFirst=false path, which goes straight to the next guide page.
        srl_content.setOnLoadMoreListener {
            requestStoreInfo(UserTokenManager.getAccountMessage()?.accountId ?: "", false)
        }
    }

    override fun initClick() {
        back.setOnClickListener { finish() }
        titleText.text = "我的门店"
    }

    override fun initData() {
        requestStoreInfo(UserTokenManager.getAccountMessage()?.accountId ?: "", true)
    }

    /**
     * The row layout is chosen by item type; any other type returns 0.
     */
    override fun layout(position: Int): Int {
        return when {
            mList[position] is StoreCardModel -> {
                R.layout.item_store_card
            }
            mList[position] is String -> {
                R.layout.item_text1
            }
            mList[position] is StoresGuideModels -> {
                R.layout.item_store_guide
            }
            else -> 0
        }
    }

    override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, view: View) {
        when (layout) {
            R.layout.item_store_card -> {
                val storeBean = (mList[holder.absoluteAdapterPosition] as StoreCardModel)
                GlideLoadUtils.loadImage("${HttpMethodManger.fileUrl}/${storeBean.data.logo}", view.iv_store_icon, RequestOptions().circleCrop())
                // Status 2 switches the card to the removed-store view, which hides the name,
                // switcher and manager sections, so the counts and the customer and order links
                // are not bound. Income and the withdraw link below are still set.
                if (storeBean.data.status == 2) {
                    view.tv_store_name.visibility = View.GONE
                    view.ll_store_many.visibility = View.GONE
                    view.ll_store_remove.visibility = View.VISIBLE
                    view.ll_store_remove_hint.visibility = View.VISIBLE
                    view.ll_store_manager.visibility = View.GONE
                    view.tv_store_name_remove.text = storeBean.data.name
                } else {
                    // With more than one store loaded, the store name becomes a tap target that
                    // opens StorePicker over mStoreList.
                    if (mStoreList.size > 1) {
                        view.tv_store_name.visibility = View.GONE
                        view.ll_store_many.visibility = View.VISIBLE
                        view.ll_store_remove.visibility = View.GONE
                        view.ll_store_remove_hint.visibility = View.GONE
                        view.ll_store_manager.visibility = View.VISIBLE
                        view.tv_store_name_many.text = storeBean.data.name
                        view.ll_store_many.setOnClickListener {
                            StorePicker.show(view, mStoreList, object : StorePicker.SortPickerCall{
                                override fun call(obj: Any, position: Int) {
                                    // The chosen store replaces only the card at index 0. The
                                    // guide rows and the storeId extra used for guide requests are
                                    // left unchanged.
                                    mList[0] = StoreCardModel((obj as Chmystore.MyStoreInfo))
                                    mAdapter.notifyItemChanged(0)
                                }
                            })
                        }
                    } else {
                        view.tv_store_name.visibility = View.VISIBLE
                        view.ll_store_many.visibility = View.GONE
                        view.ll_store_remove.visibility = View.GONE
                        view.ll_store_remove_hint.visibility = View.GONE
                        view.ll_store_manager.visibility = View.VISIBLE
                        view.tv_store_name.text = storeBean.data.name
                        // A single store gets an empty click listener, replacing any listener an
                        // earlier bind set on this view.
                        view.ll_store_many.setOnClickListener {
                        }
                    }
                    view.tv_custom_num.text = "${storeBean.data.customerNumber}人"
                    view.tv_order_num.text = "${storeBean.data.orderNumber}单"
                    view.ll_custom_manager.setOnClickListener { CustomerListActivity.startActivity(activity, storeBean.data.storeId) }
                    view.ll_order_manager.setOnClickListener { IndentManagerActivity.startActivity(activity, storeBean.data.storeId) }
                }
                view.tv_store_income.text = "¥${storeBean.data.income}"
                view.tv_store_money_take_out.setOnClickListener { WalletActivity.startActivity(activity, storeBean.data.storeId) }
            }
            R.layout.item_store_guide -> {
                val storeBean = (mList[holder.absoluteAdapterPosition] as StoresGuideModels)
                GlideLoadUtils.loadImage("${HttpMethodManger.fileUrl}/${storeBean.data.icon}", view.iv_image, RequestOptions.centerCropTransform())
                view.tv_text.text = storeBean.data.title
                view.setOnClickListener { HtmlContentActivity.startActivity(context, storeBean.data.content) }
            }
            R.layout.item_text1 -> {
                // The header row shows the String item itself.
                view.tv_title.text = mList[holder.bindingAdapterPosition].toString()
            }
        }
    }

    /**
     * isFirst=false means a load-more. The store call is skipped, and the next guide page is
     * fetched for the storeId saved in the intent, or for 0 if none was saved.
     */
    private fun requestStoreInfo(accountId: String, isFirst: Boolean) {
        if (!isFirst) {
            requestGuildList(intent.getIntExtra("storeId", 0), isFirst)
            return
        }
        val request = Chmystore.MyStoreInfoRequest.newBuilder().setAccountId(accountId).build()
        // The request message is sent as raw bytes with an octet-stream content type.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        val observable = HttpMethodManger.instances.apiService.myStoreInfo(body)
        val observer = object : ResultCallbackListener<Chmystore.MyStoreInfoResponse>() {
            override fun onSubscribe(d: Disposable) {

            }


            override fun onNext(t: Chmystore.MyStoreInfoResponse) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    return
                }
                // An empty store list leaves the current rows as they are. Otherwise every row is
                // removed and only the first store's card is added back; the follow-up guide
                // request then adds the header and guide rows again.
                if (t.dataCount > 0) {
                    mStoreList.clear()
                    mStoreList.addAll(t.dataList)
                    val oldSize = mList.size
                    mList.clear()
                    mAdapter.notifyItemRangeRemoved(0, oldSize)

                    mList.add(0, StoreCardModel(t.dataList[0]))
                    mAdapter.notifyItemInserted(0)

                    // The intent extras carry the current storeId from this callback to
                    // requestGuildList, both for this refresh and for later load-mores.
                    intent.putExtra("storeId", t.dataList[0].storeId)
                }
            }

            // The guide list is requested whenever the store call ends, so a failed store call
            // still loads guides and ends the refresh indicator through the guide callback.
            override fun onComplete() {
                requestGuildList(intent.getIntExtra("storeId", 0), isFirst)
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                requestGuildList(intent.getIntExtra("storeId", 0), isFirst)
            }
        }
        // Network work runs on the io scheduler and callbacks return on the main thread, where
        // mList and the views are changed.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    private fun requestGuildList(storeId: Int, isFirst: Boolean) {
        // The page resets to 1 on a first load and otherwise advances by one. For example, it is 1
        // after a refresh, then 2 and 3 after two load-mores. Each page asks for 30 entries.
        pageIndex = if (isFirst) 1 else pageIndex + 1
        val request = Chstore.GuideListRequest.newBuilder().setStoreId(storeId).setPage(pageIndex).setSize(30).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        val observable = HttpMethodManger.instances.apiService.guidelist(body)
        val observer = object : ResultCallbackListener<Chstore.GuideListResponse>() {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: Chstore.GuideListResponse) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    return
                }
                // A first page replaces any guide rows and header still shown after the store card.
                if (isFirst) {
                    // For rows [card, header, g1, g2], start is 1 and three rows are removed. If
                    // only the card is present, start is -1 and nothing is removed.
                    val start = mList.indexOfFirst { it !is StoreCardModel }
                    if (start >= 0) {
                        val count = mList.size - start
                        mList.subList(start, mList.size).clear()
                        mAdapter.notifyItemRangeRemoved(start, count)
                    }
                }
                if (t.dataCount > 0) {
                    if (isFirst) {
                        // The header is added only when the first page has entries, so an empty
                        // first page leaves the card alone in the list.
                        mList.add("集美指南")
                        mAdapter.notifyItemInserted(mList.size - 1)
                    }
                    // New guides are appended after the current last row. With 4 rows and 30
                    // entries, positions 4 to 33 are reported as inserted.
                    val lastindex: Int = mList.size
                    t.dataList.forEach {
                        mList.add(StoresGuideModels(it))
                    }
                    mAdapter.notifyItemRangeInserted(lastindex, t.dataCount)
                }
            }

            // Both finish calls are made because the same callback serves refresh and load-more.
            override fun onComplete() {
                srl_content.finishRefresh()
                srl_content.finishLoadMore()
            }

            override fun onError(e: Throwable) {
                srl_content.finishRefresh()
                srl_content.finishLoadMore()
                HttpResultCallback.onError(e)
            }

        }
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    companion object {
        /**
         * A null context returns without starting anything.
         */
        fun startActivity(context: Context?) {
            context ?: return
            val intent = Intent(context, StoresActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
