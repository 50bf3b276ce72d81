/*
 * Runs a home search screen with a text box that shows suggestions after a short pause in typing,
 * above a six-page ViewPager of result fragments that all share one search key. The key first
 * comes from the "key" intent extra set by Start, and initData hands it to every fragment.
 * Choosing a suggestion or pressing the search action replaces the key, saves it to history and
 * passes it to all fragments through refreshData. Each text change posts runnable to the
 * main-thread handler with a 200 ms delay, and runnable calls searchtiplist, which fetches
 * suggestions with a protobuf request over RxJava. The tab bar counts tabs from 1 and the pager
 * counts pages from 0, so each hand-off between them shifts the index by one.
 */
package com.landelia.android.activity.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.landelia.android.R
import com.landelia.android.activity.search.adapter.HomeSearchAdapter
import com.landelia.android.activity.search.fragment.SearchCyclopediaFragment
import com.landelia.android.activity.search.fragment.SearchDoctorFragment
import com.landelia.android.activity.search.fragment.SearchHospitalFragment
import com.landelia.android.activity.search.fragment.SearchQuestionFragment
import com.landelia.android.activity.search.fragment.SearchSynthesizeFragment
import com.landelia.android.activity.search.fragment.SearchVideoFragment
import com.landelia.android.activity.search.view.HomeSearchTotalTabBarView
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.PageAdapter
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_home_search_total.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Appsearch

/**
 * 类功能描述：首页搜索
 */
class HomeSearchTotalActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    var homeSearchAdapter: HomeSearchAdapter? = null
    var homeSearchTotalTabBarView: HomeSearchTotalTabBarView? = null
    /**
     * Set just before a suggestion is written into inputText, so the text change that follows does
     * not start another lookup; the next non-empty change clears it again.
     */
    var isSelectKey = false
    var searchKey = ""
    val searchStrList = ArrayList<String>()
    /**
     * Maps pager position to fragment; the keys must stay 0 to 5 in a row, because PageAdapter is
     * given map.size as its page count.
     */
    val map = HashMap<Int, Fragment>()
    val searchSynthesizeFragment = SearchSynthesizeFragment()
    val searchQuestion = SearchQuestionFragment()
    val searchCyclopediaFragment = SearchCyclopediaFragment()
    val searchDoctor = SearchDoctorFragment()
    val searchHospital = SearchHospitalFragment()
    val searchVideo = SearchVideoFragment()
    /**
     * Bound to the main looper because runnable changes views; the same handler is used to cancel
     * lookups that are still waiting.
     */
    private var handler = Handler(Looper.getMainLooper())
    /**
     * Holds only the newest suggestion subscription, each onSubscribe overwrites it, and finish
     * disposes it.
     */
    private var tipDisposable: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_home_search_total)
    }

    override fun initView() {
        searchKey = "${intent.getStringExtra("key")}"
        inputText.setText(searchKey)
        // The box opens already filled with the passed key, so the clear button starts out
        // visible.
        clearBt.visibility = View.VISIBLE
        homeSearchTotalTabBarView = HomeSearchTotalTabBarView(context)
        homeSearchTotalTabBarView?.initView()
        tabBarView.addView(homeSearchTotalTabBarView?.view)
        // 列表
        homeSearchAdapter = HomeSearchAdapter(context)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = homeSearchAdapter
    }

    override fun initData() {
        searchSynthesizeFragment.setKey(searchKey)
        map[0] = searchSynthesizeFragment
        searchQuestion.setKey(searchKey)
        map[1] = searchQuestion
        searchCyclopediaFragment.setKey(searchKey)
        map[2] = searchCyclopediaFragment
        searchDoctor.setKey(searchKey)
        map[3] = searchDoctor
        searchHospital.setKey(searchKey)
        map[4] = searchHospital
        searchVideo.setKey(searchKey)
        map[5] = searchVideo

        // Six fragments are registered above, so the pager has six pages.
        val adapter = PageAdapter(supportFragmentManager, map.size, map)
        viewPager.adapter = adapter
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        // The event codes map to the same positions as in initData: question is 1, doctor is 3 and
        // hospital is 4.
        when (messageEvent?.code) {
            "JumpToSearchDoctor" -> {
                viewPager.currentItem = 3
            }
            "JumpToSearchQuestion" -> {
                viewPager.currentItem = 1
            }
            "JumpToSearchHospital" -> {
                viewPager.currentItem = 4
            }
        }
    }

    /**
     * Reloads the stored history, removes the first entry equal to key and puts key at the front;
     * for example ["a","b","c"] with key "b" becomes ["b","a","c"]. The break is needed because
     * removing during the for loop and then continuing would break the iteration. Other screens
     * learn about the change through the RefreshSearchHistoryData event.
     */
    private fun saveHistory(key: String) {
        searchStrList.clear()
        searchStrList.addAll(UserMessageManager.getUserSearchKeyList(context))
        for (str in searchStrList) {
            if (key == str) {
                searchStrList.remove(str)
                break
            }
        }
        searchStrList.add(0, key)
        UserMessageManager.setSaveUserSearchKey(context, searchStrList)
        sendEventMessage(MessageEvent("RefreshSearchHistoryData"))
    }

    /**
     * Passes the current searchKey to all six fragments; what each one does with it is decided
     * inside its own setKey.
     */
    private fun refreshData() {
        searchSynthesizeFragment.setKey(searchKey)
        searchQuestion.setKey(searchKey)
        searchCyclopediaFragment.setKey(searchKey)
        searchDoctor.setKey(searchKey)
        searchHospital.setKey(searchKey)
        searchVideo.setKey(searchKey)
    }

    override fun initClick() {
        viewPager.addOnPageChangeListener(this)
        homeSearchTotalTabBarView?.homeSearchTotalTabBarViewCallback = (object : HomeSearchTotalTabBarView.HomeSearchTotalTabBarViewCallback {
            override fun onClickCallback(index: Int) {
                // Tab indices start at 1, so tab 1 opens page 0.
                viewPager.currentItem = index - 1
            }
        })

        homeSearchAdapter?.homeSearchAdapterCallback = (object : HomeSearchAdapter.HomeSearchAdapterCallback {
            override fun onSelectItem(model: String) {
                // The flag must be set before setText below, so onTextChanged skips the delayed
                // lookup that this change would otherwise start.
                isSelectKey = true
                handler.removeCallbacks(runnable)
                searchKey = model
                inputText.setText(searchKey)
                // Moves the cursor to the end of the new text.
                inputText.setSelection(inputText.text.toString().length)
                searchContentView.visibility = View.GONE
                // 隐藏键盘
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(inputText.windowToken, 0)
                saveHistory(model)
                refreshData()
            }
        })

        inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Every non-empty change cancels and re-posts runnable, so a lookup runs only after
            // 200 ms without typing. Empty text hides the panel and clears the list straight away.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = inputText.text
                if (text.length > 0) {
                    if (!isSelectKey) {
                        handler.removeCallbacks(runnable)
                        handler.postDelayed(runnable, 200)
                    }
                    // Resets the flag after it has suppressed one change.
                    isSelectKey = false
                } else {
                    clearBt.visibility = View.INVISIBLE
                    searchContentView.visibility = View.GONE
                    homeSearchAdapter?.setData(arrayListOf())
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Only the keyboard's search action is handled and consumed by returning true; any other
        // action returns false so the default handling runs.
        inputText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 隐藏键盘
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)

                // The text is trimmed first, so input made only of spaces counts as empty and
                // shows the warning toast.
                val str = inputText.text.trim().toString()
                if (str.isEmpty()) {
                    ToastManager.imageToastWarn("搜索值不能为空")
                } else {
                    searchKey = str
                    handler.removeCallbacks(runnable)
                    searchContentView.visibility = View.GONE
                    saveHistory(str)
                    refreshData()
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // Clearing the box also closes the screen.
        clearBt.setOnClickListener {
            inputText.setText("")
            finish()
        }
        cancelBt.setOnClickListener {
            finish()
        }
    }

    /**
     * 延迟器
     */
    var runnable: Runnable = object : Runnable {
        // Reads the text when it runs, not when it was posted, so it uses the latest input. keyStr
        // is set on the adapter before the request goes out.
        override fun run() {
            searchContentView.visibility = View.VISIBLE
            clearBt.visibility = View.VISIBLE
            val searchStr = "${inputText.text?.trim()}"
            if (!TextUtils.isEmpty(searchStr)) {
                homeSearchAdapter?.keyStr = searchStr
                searchtiplist(searchStr)
            } else {
                clearBt.visibility = View.INVISIBLE
                searchContentView.visibility = View.GONE
                homeSearchAdapter?.setData(arrayListOf())
            }
        }
    }

    /**
     * Writes the protobuf request to bytes and sends them as an application/octet-stream body. The
     * call runs on the IO scheduler and its callbacks arrive on the main thread.
     */
    private fun searchtiplist(key: String) {
        val request = Appsearch.SearchTipListRequest.newBuilder()
                .setContent(key)
                .build()
        val body: RequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        val subscriber = object : ResultCallbackListener<Appsearch.SearchTipListResponse>() {
            override fun onSubscribe(d: Disposable) {
                tipDisposable = d
            }

            override fun onNext(response: Appsearch.SearchTipListResponse) {
                // Stops here when HttpResultCallback.onNext returns false for the response's base
                // error code and message.
                if (!HttpResultCallback.onNext(response.base.errCode, response.base.errMsg)) return
                try {
                    val dataList = arrayListOf<String>()
                    // Copies the protobuf string list into a new ArrayList before handing it to
                    // the adapter.
                    for (str in response.dataList) {
                        dataList.add(str)
                    }
                    homeSearchAdapter?.setData(dataList)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
                // Dismisses loadingDialog, if there is one, when the stream completes.
                loadingDialog?.dismiss()
            }
        }
        val observable = HttpMethodManger.instances.apiService.searchtiplist(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, subscriber)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Turns the 0-based page into the 1-based tab index, so page 2 highlights tab 3.
        homeSearchTotalTabBarView?.initBarStyle(position + 1)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun finish() {
        super.finish()
        // Removes any waiting runnable so it cannot change views after the screen closes, then
        // disposes the suggestion request.
        handler.removeCallbacks(runnable)
        tipDisposable?.dispose()
        try {
            viewPager.removeOnPageChangeListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * The key goes into the "key" extra that initView reads; a null activity starts nothing.
         */
        fun Start(activity: Activity?, key: String) {
            val mIntent = Intent(activity, HomeSearchTotalActivity::class.java)
            mIntent.putExtra("key", key)
            activity?.startActivity(mIntent)
        }
    }
}
