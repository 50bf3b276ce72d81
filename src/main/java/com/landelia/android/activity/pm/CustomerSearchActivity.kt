/*
 * Searches one store's customers as the user types and lists the matches. Each non-empty edit of
 * the search field resets the page to 1 and calls requestCustomerList. That method sends the
 * serialized request bytes on an IO thread and handles the CustomerListResponse on the main
 * thread. Results are kept in mList, which the lazily built adapter reads back through layout and
 * onBindViewHolder, where names containing the query are highlighted. The store id comes from the
 * intent built by startActivity, whose shared-element transition name matches the one set on
 * rl_search in initView.
 */
package com.landelia.android.activity.pm

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.LinearLayoutBinder
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.random.Random

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Chcustomer.CustomerList
import wellalia.Chcustomer.CustomerListRequest
import wellalia.Chcustomer.CustomerListResponse

class CustomerSearchActivity : BaseActivity(), LinearLayoutBinder {

    /**
     * Page to request next. It is reset to 1 on every new query and incremented after each
     * successful response, so a response at page 1 replaces the list and any later page appends to
     * it.
     */
    private var pageIndex = 1

    /**
     * Created on first access, in initView. It reads mList directly, so every change to mList must
     * be followed by a notify call on this adapter.
     */
    private val mAdapter: RecyclerView.Adapter<in RecyclerView.ViewHolder> by lazy {
        AdapterFactory.adapterLinear(context,mList, this@CustomerSearchActivity)
    }
    private val mList = ArrayList<CustomerList>()

    /**
     * Current search text, updated on every edit including empty ones; onBindViewHolder highlights
     * it inside names.
     */
    private var mCurrent = ""

    /**
     * Holds only the newest request's subscription, because onSubscribe disposes the previous one
     * before storing the new one.
     */
    private var mDisposable: Disposable? = null
    /**
     * Read once from the launching intent; it is 0 when the extra is absent.
     */
    private val mStoreId: Int by lazy { intent.getIntExtra("storeId", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_customer_search)
    }

    override fun onBackPressed() {
            // Clearing the text fires afterTextChanged, which hides the close icon and returns
            // before any request because the text is now empty.
            findViewById<EditText>(R.id.et_content_search).text.clear()
            findViewById<EditText>(R.id.et_content_search).clearFocus()
            super.onBackPressed()
    }

    override fun onDestroy() {
        // Disposing the pending request stops its callbacks from reaching views of a destroyed
        // activity.
        mDisposable?.dispose()
        super.onDestroy()
    }

    override fun initView() {
        // Must equal the name passed by startActivity so the caller's shared view animates into
        // this search bar.
        ViewCompat.setTransitionName(findViewById<RelativeLayout>(R.id.rl_search), mTransition)
        findViewById<EditText>(R.id.et_content_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val content = findViewById<EditText>(R.id.et_content_search).text
                // The close icon is visible only while there is text to clear.
                if (content.isNotEmpty()) {
                    findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
                }

                mCurrent = findViewById<EditText>(R.id.et_content_search).text.toString()
                // An empty query sends nothing and leaves the current list on screen.
                if (mCurrent.isEmpty()) return

                // Each edit starts a fresh search. For example, typing "13" and then "138"
                // requests page 1 twice, and the second subscription disposes the first.
                pageIndex = 1
                requestCustomerList(mCurrent)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        findViewById<EditText>(R.id.et_content_search).requestFocus()
        findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_content).adapter = mAdapter
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            findViewById<EditText>(R.id.et_content_search).text.clear()
        }

        findViewById<TextView>(R.id.cancelBt).setOnClickListener {
            findViewById<EditText>(R.id.et_content_search).text.clear()
            findViewById<EditText>(R.id.et_content_search).clearFocus()
            finish()
        }
    }

    override fun initData() {}

    override fun onBindViewHolder(
        layout: Int,
        holder: RecyclerView.ViewHolder,
        view: View
    ) {
        when (layout) {
            R.layout.item_customer_search -> {
                // bindingAdapterPosition indexes mList, the same list the adapter was built from.
                val bean = mList[holder.bindingAdapterPosition]
                val requestOptions = RequestOptions.circleCropTransform()
                // The avatar URL is the file server URL, a slash and the customer's icon path,
                // loaded with a circular crop.
                GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl()+"/"+bean.icon,view.findViewById<ImageView>(R.id.iv_head),requestOptions)
                var name = "${bean.nickName}"
                // A name is highlighted only when it contains the query. For example, name "Anna"
                // with query "nn" colors characters 1 to 3; any other name is shown plainly.
                if (mCurrent.isEmpty()) {
                    view.findViewById<TextView>(R.id.tv_name).text = name
                } else if (name.contains(mCurrent)) {
                    view.findViewById<TextView>(R.id.tv_name).text =
                        spanString(
                            name,
                            mCurrent
                        )
                } else view.findViewById<TextView>(R.id.tv_name).text = name

                // A tap opens the detail screen with this store id and the tapped customer.
                holder.itemView.setOnClickListener {
                    CustomerDetailActivity.startActivity(
                        context,
                        mStoreId,
                        bean
                    )
                }
            }
        }
    }

    /**
     * Every position uses the same layout, which is the only case onBindViewHolder handles.
     */
    override fun layout(position: Int): Int {
        return R.layout.item_customer_search
    }

    private fun requestCustomerList(content: String) {
        // The typed text is sent as the phone field, with the current page and the
        // application-wide page size.
        val request = CustomerListRequest.newBuilder()
            .setStoreId(mStoreId)
            .setPhone(content)
            .setPage(pageIndex)
            .setSize(MyApplication.pageSize)
            .build()
        // The request is sent as raw bytes rather than form or JSON fields.
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        val callbackListener = object : ResultCallbackListener<CustomerListResponse>() {
            override fun onSubscribe(d: Disposable) {
                mDisposable?.dispose()
                mDisposable = d
            }
            override fun onError(e: Throwable) {
                // Both indicators are stopped because either a refresh or a load-more may be
                // running.
                findViewById<SmartRefreshLayout>(R.id.srl_content).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.srl_content).finishLoadMore()
                HttpResultCallback.onError(e)
            }
            override fun onComplete() {}
            override fun onNext(t: CustomerListResponse) {
                // HttpResultCallback.onNext judges success from errCode and errMsg. On failure
                // only the indicators stop, and both mList and pageIndex stay unchanged.
                val isSuccess = HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)
                if (!isSuccess) {
                    findViewById<SmartRefreshLayout>(R.id.srl_content)?.finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.srl_content)?.finishLoadMore()
                    return
                }
                try {   //解析数据
                    val dataList = t.dataList
                    // Page 1 replaces the list. Any later page is appended, and the insertion is
                    // reported starting at the old size; for example, 20 existing rows give a
                    // start of 20.
                    if (pageIndex == 1) {
                        mList.clear()
                        mAdapter.notifyDataSetChanged()
                        mList.addAll(dataList)
                        mAdapter.notifyDataSetChanged()
                    } else {
                        val size = mList.size
                        mList.addAll(dataList)
                        mAdapter.notifyItemRangeInserted(size, t.dataCount)
                    }
                    CommonRefreshDataMake.refreshData(
                        findViewById<SmartRefreshLayout>(R.id.srl_content),
                        null,
                        dataList,
                        pageIndex
                    )
                    // This is reached only if the list update above did not throw, so a failed
                    // parse leaves the page number where it was.
                    pageIndex++
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The network call runs on the IO scheduler and the callback is delivered on the main
        // thread, so the listener may touch views.
        HttpMethodManger.getInstances().apiService.customerList(body)
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(callbackListener)
    }

    /** Builds one random GBK-encoded Chinese character. */
    private fun randoms(): String {
        val high = Math.abs(Random.nextInt(39)) + 176
        val low = Math.abs(Random.nextInt(93)) + 161
        val bytes = ByteArray(2)
        bytes[0] = high.toByte()
        bytes[1] = low.toByte()
        return String(bytes, charset("GBK"))
    }

    /**
     * Colors the first occurrence of str in centent. If str is absent the span falls back to index
     * 0, so callers check contains first. For example, "Lee Ann" with "Ann" colors indices 4 to 7.
     */
    private fun spanString(
        centent: String,
        str: String
    ): SpannableStringBuilder {
        val   builder: SpannableStringBuilder = SpannableStringBuilder(centent);
        var start: Int = centent.indexOf(str);
        if (start < 0) {
            start = 0;
        }
        val color = Color.argb(255, 65, 200, 108);
        val highlightColor : ForegroundColorSpan =  ForegroundColorSpan(color);
        builder.setSpan(highlightColor, start, start + str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    companion object {
        private const val mTransition = "transition"

        /**
         * Starts the search screen with a scene transition from share under mTransition, and
         * passes storeId as the extra that mStoreId reads.
         */
        fun startActivity(context: Activity, share: View, storeId: Int) {
            val options: ActivityOptionsCompat =
                ActivityOptionsCompat.makeSceneTransitionAnimation(context, share, mTransition)
            val intent = Intent(context, CustomerSearchActivity::class.java)
            intent.putExtra("storeId", storeId)
            ActivityCompat.startActivity(context, intent, options.toBundle())
        }
    }

}
