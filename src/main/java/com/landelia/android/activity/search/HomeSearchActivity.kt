/*
 * Runs a search screen where typed text is debounced on the main thread and then sent to the
 * server for suggestions, which are handed to the adapter. Below the input it shows two label
 * groups: history from UserMessageManager and a hot list fetched from the server. Tapping a
 * suggestion or label, or using the keyboard's search action, records the term in searchStrList
 * and opens HomeSearchTotalActivity with it. searchStrList is the in-memory copy of history:
 * showHistory reloads it from storage and saveHistory reorders it and writes all of it back.
 * initClick sets the adapter callback through a safe call, so the callback only takes effect if
 * initView has already created the adapter.
 */
package com.landelia.android.activity.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.search.adapter.HomeSearchAdapter
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.ToastManager
import com.donkingliang.labels.LabelsView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_home_search.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Appsearch

//搜索
class HomeSearchActivity : BaseActivity() {
    /**
     * Created in initView. Every use goes through a safe call, so any call made before then does
     * nothing.
     */
    var homeSearchAdapter: HomeSearchAdapter? = null
    /**
     * History terms, newest at index 0. saveHistory keeps each term at most once.
     */
    val searchStrList = arrayListOf<String>()
    /**
     * Bound to the main looper, so the runnable can touch views. The same handler is used to
     * cancel a pending search.
     */
    private var handler = Handler(Looper.getMainLooper())
    /**
     * Runs 200 ms after the last edit. The text is trimmed first, so whitespace-only input passes
     * the non-empty check in onTextChanged but lands in the else branch here and hides the list
     * again.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {
            searchContentView.visibility = View.VISIBLE
            clearBt.visibility = View.VISIBLE
            val temp = inputText.text?.trim().toString()
            if (!TextUtils.isEmpty(temp)) {
                homeSearchAdapter?.keyStr = temp
                searchtiplist(temp)
            } else {
                clearBt.visibility = View.INVISIBLE
                searchContentView.visibility = View.GONE
                homeSearchAdapter?.setData(arrayListOf())
            }

        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_home_search)
    }

    override fun initView() {
        homeSearchAdapter = HomeSearchAdapter(context)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = homeSearchAdapter
    }

    override fun initData() {
        showHistory()
        hotsearchlist()

    }

    /**
     * The labels at index 0 and 1 get the fire icon, red text and label_bg4. The else branch
     * resets icon, colour and background, so each label's look depends only on its index.
     */
    private fun setHotSearchData(dataPool: ArrayList<String>) {
        labels2.setLabels(
                dataPool.toList(),
                LabelsView.LabelTextProvider { label, index, data ->
                    if (index == 0 || index == 1) {
                        val imgDrawable =  ContextCompat.getDrawable(context, R.mipmap.fire_icon_1)
                        // setCompoundDrawables draws with the drawable's existing bounds, so
                        // without setBounds the icon would have zero size.
                        imgDrawable?.setBounds(0, 0, imgDrawable.minimumWidth, imgDrawable.minimumHeight)
                        label?.setCompoundDrawables(imgDrawable, null, null, null)
                        label?.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(4)
                        label?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                        label?.setBackgroundResource(R.drawable.label_bg4)
                    } else {
                        label?.setCompoundDrawables(null, null, null, null)
                        label?.setTextColor(ContextCompat.getColor(context, R.color.black2))
                        label?.setBackgroundResource(R.drawable.label_bg2)
                    }
                    "$data"
                }
        )
    }

    /**
     * History labels are cut to 7 characters plus "..." and then have newlines removed. For
     * example "abcdefghij" shows as "abcdefg...", while "ab\ncdefgh" becomes "ab\ncdef..." and
     * then "abcdef...". Only the shown text changes; the click listener still receives the full
     * term.
     */
    private fun setHistoryData(dataPool: ArrayList<String>) {
        labels1.setLabels(
                dataPool.toList(),
                LabelsView.LabelTextProvider { _, _, data ->
                    var title = "$data"
                    if (title.length> 7){
                        title = title.substring(0, 7) + "..."
                    }
                    title = title.replace("\n", "")
                    title
                }
        )
    }


    /**
     * Only the code "RefreshSearchHistoryData" is handled here, and it reloads history from
     * storage.
     */
    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        when (messageEvent?.code) {
            "RefreshSearchHistoryData" -> showHistory()
        }
    }

    /**
     * Replaces the list with the stored terms instead of appending to it, and hides the section
     * when nothing is stored.
     */
    private fun showHistory() {
        searchStrList.clear()
        searchStrList.addAll(UserMessageManager.getUserSearchKeyList(context))
        setHistoryData(searchStrList)
        if (searchStrList.size < 1) {
            historyView.visibility = View.GONE
        } else {
            historyView.visibility = View.VISIBLE
        }
    }

    /**
     * Moves or inserts the key at the front and saves the whole list. For example ["a","b","c"]
     * with "b" gives ["b","a","c"]. The labels are not redrawn here.
     */
    private fun saveHistory(key: String) {
        for (it in searchStrList) {
            if (key == it) {
                searchStrList.remove(it)
                // Leaving the loop right after remove avoids continuing a for-each over a list
                // that has just changed, which would throw ConcurrentModificationException.
                break
            }
        }
        // Needed when history was empty and the section was hidden.
        historyView.visibility = View.VISIBLE
        searchStrList.add(0, key)
        UserMessageManager.setSaveUserSearchKey(context, searchStrList)
    }

    override fun onResume() {
        super.onResume()
        // saveHistory updates searchStrList but not the labels. Each save is paired with opening
        // HomeSearchTotalActivity, so the labels are redrawn when this screen comes back.
        setHistoryData(searchStrList)
    }

    override fun initClick() {
        labels1.setOnLabelClickListener(object : LabelsView.OnLabelClickListener {
            override fun onLabelClick(label: TextView?, data: Any?, position: Int) {
                HomeSearchTotalActivity.Start(activity, data.toString())
                saveHistory(data.toString())
            }
        })
        labels2.setOnLabelClickListener(object : LabelsView.OnLabelClickListener {
            override fun onLabelClick(label: TextView?, data: Any?, position: Int) {
                HomeSearchTotalActivity.Start(activity, data.toString())
                saveHistory(data.toString())
            }
        })
        homeSearchAdapter?.homeSearchAdapterCallback = (object  :  HomeSearchAdapter.HomeSearchAdapterCallback{
            override fun onSelectItem(model: String) {
                saveHistory(model)
                HomeSearchTotalActivity.Start(activity, model)
            }
        })

        inputText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Removing and then reposting means only the last edit within 200 ms runs a
                // search. Typing "abc" at 50 ms intervals sends one request for "abc".
                if (inputText.text.isNotEmpty()) {
                    handler.removeCallbacks(runnable)
                    handler.postDelayed(runnable, 200)
                } else {
                    // The cleared state is applied at once. A runnable still pending also finds
                    // empty text and takes the same branch.
                    clearBt.visibility = View.INVISIBLE
                    searchContentView.visibility = View.GONE
                    homeSearchAdapter?.setData(arrayListOf())
                }
            }

            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {

            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        inputText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed. Other actions return false and are left to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                    val temp = inputText.text.trim().toString()
                    // Trimmed text is checked, so whitespace alone shows the warning and saves
                    // nothing.
                    if (temp.isEmpty()) {
                        ToastManager.imageToastWarn("搜索值不能为空")
                        return true
                    } else {
                        saveHistory(temp)
                        HomeSearchTotalActivity.Start(activity, temp)
                    }
                    return true
                }
                return false
            }

        })

        clearBt.setOnClickListener {
            // Setting empty text triggers onTextChanged, which hides the suggestions and the clear
            // button.
            inputText.setText("")
        }

        // Clears the list, the labels and the stored history together, so none of them shows terms
        // the others no longer have.
        clearBt2.setOnClickListener {
            historyView.visibility = View.GONE
            searchStrList.clear()
            setHistoryData(arrayListOf())
            UserMessageManager.clearUserSearchKey(context)
        }


        cancelBt.setOnClickListener {
            // While suggestions are shown the button clears the input; otherwise it closes the
            // screen.
            if (searchContentView.visibility == View.VISIBLE) {
                inputText.setText("")
            } else {
                finish()
            }
        }

        try {
            // The wait runs on a background thread so the UI is not blocked. Focusing the input
            // and opening the keyboard are then posted back to the UI thread.
            Thread { //延迟弹出键盘
                Thread.sleep(500)
                runOnUiThread {
                    inputText.requestFocus()
                    //打开键盘
                    CommonUtils.openKeyboard(this, inputText)
                }
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds a request holding the text, serializes it to bytes and sends it as an octet-stream
     * body. dataList is copied into the adapter. When HttpResultCallback.onNext returns false, the
     * current suggestions stay as they are.
     */
    private fun searchtiplist(value: String) {
        val requestObj = Appsearch.SearchTipListRequest.newBuilder()
                .setContent(value)
                .build()
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), requestObj.toByteArray())
        val callback = object : ResultCallbackListener<Appsearch.SearchTipListResponse>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(response: Appsearch.SearchTipListResponse) {
                val errcode = response.base.errCode
                val errMsg = response.base.errMsg
                if (HttpResultCallback.onNext(errcode, errMsg).not()) {
                    return
                }
                try {
                    val mList: ArrayList<String> = arrayListOf()
                    for (item in response.dataList) {
                        mList.add(item)
                    }
                    homeSearchAdapter?.setData(mList)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onComplete() {
                if (loadingDialog != null) loadingDialog.dismiss()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }
        }

        // The request runs on the io scheduler and results come back on the main thread, so onNext
        // can update views directly.
        val observable = HttpMethodManger.instances.apiService.searchtiplist(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, callback)
    }

    /**
     * Sends an empty request. configKindList entries go before clickKindList entries, so the two
     * fire-icon labels come from configKindList first. For example config ["x"] and click
     * ["y","z"] give ["x","y","z"], with x and y marked.
     */
    private fun hotsearchlist() {
        val requestObj = Appsearch.HotSearchListRequest.newBuilder()
                .build()
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), requestObj.toByteArray())
        val callback = object : ResultCallbackListener<Appsearch.HotSearchListResponse>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(response: Appsearch.HotSearchListResponse) {
                val errcode = response.base.errCode
                val errMsg = response.base.errMsg
                if (HttpResultCallback.onNext(errcode, errMsg).not()) {
                    return
                }
                try {
                    val mList: ArrayList<String> = arrayListOf()
                    for (item in response.configKindList) {
                        mList.add(item)
                    }
                    for (item in response.clickKindList) {
                        mList.add(item)
                    }
                    setHotSearchData(mList)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Unlike searchtiplist, nothing happens on completion.
            override fun onComplete() {
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }
        }

        val observable = HttpMethodManger.instances.apiService.hotsearchlist(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, callback)
    }

    override fun finish() {
        super.finish()
        try{
            // Drops a pending debounced search so it cannot send a request or touch views after
            // the screen is finishing.
            handler.removeCallbacks(runnable)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    companion object {
        fun Start(activity: Context?) {
            // A null context makes Start return without opening the screen.
            if (activity == null) return
            val intent = Intent(activity, HomeSearchActivity::class.java)
            activity?.startActivity(intent)
        }
    }

}
