/*
 * Shows one question and its answers as a single RecyclerView list, where each
 * QuestionsDetailsViewModel row carries an integer type that layout() maps to a layout id and
 * onBindViewHolder binds. Start opens it in a mode: type 1 loads the question and then pages
 * through the answer list, expanding the first answer into header, content and footer rows and
 * showing the rest as compact rows; type 2 loads the question and then expands the AnswerInfo
 * passed in the intent. refreshData resets the page and the list and then calls questioninfo,
 * whose success adds the question row before any answer rows are built, so the question request
 * must finish first. Video players made during binding live in players and follow the activity's
 * resume, pause and teardown, while listOfImage and listOfVideo gather the expanded answer's media
 * URLs for the preview screen.
 */
package com.landelia.android.activity.questionsDetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.activity.questionsDetails.adapter.viewHolder.QuestionsDetailsMoreBaseViewHolder
import com.landelia.android.activity.questionsDetails.adapter.viewHolder.QuestionsDetailsMoreViewHolder1
import com.landelia.android.activity.questionsDetails.adapter.viewHolder.QuestionsDetailsMoreViewHolder2
import com.landelia.android.activity.questionsDetails.adapter.viewHolder.QuestionsDetailsMoreViewHolder3
import com.landelia.android.activity.questionsDetails.manager.AnswerConvertHtmlManager
import com.landelia.android.activity.questionsDetails.model.AnswerItemModel
import com.landelia.android.activity.questionsDetails.model.QuestionsDetailsViewModel
import com.landelia.android.activity.questionsDetails.view.QuestionsDetailsViewManager
import com.landelia.android.activity.web.MyWebActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.player.CJBasePlayer
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.LinearLayoutBinder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jingbin.library.ByRecyclerView

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Community

class QuestionsDetailsActivity2 : BaseActivity(), LinearLayoutBinder {

    /**
     * Set just before the preview screen opens, so the next onResume leaves the players stopped;
     * onResume then clears it, which makes the skip last for one resume only.
     */
    var isGotoPreview = false
    /**
     * Answer read from the "data" extra and expanded in type 2 mode; it stays null in every other
     * mode.
     */
    var topData: Community.AnswerInfo? = null
    /**
     * Mode from the "type" extra, default 0. Value 1 turns on answer paging and load-more, value 2
     * expands topData, and any other value, such as 0, shows only the question row.
     */
    var type = 0
    var questionId = ""
    /**
     * Sent as `from` in the answer-list request. refreshData resets it to 1, and it advances only
     * after a full page arrives, so a failed or short page never moves it.
     */
    var pageIndex = 1
    /**
     * Rows backing the adapter. Adapter positions index straight into it in layout and
     * onBindViewHolder, so every change here must be followed by an adapter notify before the next
     * bind.
     */
    val list = ArrayList<QuestionsDetailsViewModel>()
    /**
     * Built on first use, in initView, and reads list and this binder for every row.
     */
    val adapter by lazy { AdapterFactory.adapterLinear(context, list, this) }
    /**
     * Handed to bindData7 for type 8 video rows and keyed by row view. The lifecycle methods below
     * play, pause and release every player held here.
     */
    private val players = HashMap<View, CJBasePlayer>()
    /**
     * Upload URLs of the expanded answer's type 2 blocks, in content order. Passed to the preview
     * screen along with listOfVideo, and cleared whenever an answer is expanded again.
     */
    val listOfImage = ArrayList<String>()
    val listOfVideo = ArrayList<String>()

    /**
     * Sets a translucent status bar with light-mode styling before passing the layout to init.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this@QuestionsDetailsActivity2
        QMUIStatusBarHelper.translucent(activity)
        QMUIStatusBarHelper.setStatusBarLightMode(activity)
        init(activity, R.layout.activity_questions_details)
    }

    /**
     * Looks up the row by absoluteAdapterPosition and dispatches on the id that layout() chose for
     * it. For example, a type 7 row reaches the view_questions_one_data_content2 branch.
     */
    override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, view: View) {
        val model = list[holder.absoluteAdapterPosition]
        when (layout) {
            R.layout.view_questions_details_head_view -> QuestionsDetailsViewManager.bindData1(context, view, model)

            // The empty-state button performs a click on the toolbar button, so both routes reach
            // QuestionsAnswerActivity through the same NoMultipleClickListener.
            R.layout.view_questions_no_data_view -> view.findViewById<TextView>(R.id.answerBt).setOnClickListener {
                findViewById<TextView>(R.id.bt).performClick()
            }
            R.layout.view_questions_one_data_view1 -> QuestionsDetailsViewManager.bindData2(context, view, model)
            R.layout.view_questions_one_data_view2 -> QuestionsDetailsViewManager.bindData3(context, view, model)
            R.layout.view_questions_one_data_view3 -> QuestionsDetailsViewManager.bindData6(context, view, model)
            R.layout.view_questions_one_data_content1 -> QuestionsDetailsViewManager.bindData4(context, view, model)
            R.layout.view_questions_one_data_content2 -> QuestionsDetailsViewManager.bindData5(context, view, model, object : QuestionsDetailsViewManager.VideoPreviewCallback {
                override fun onPreview(path: String) {
                    // Flagged before leaving the screen, so that returning from the preview does
                    // not restart the players.
                    isGotoPreview = true
                    PreviewMainActivity.StartForAnswerShow(context, path, listOfImage, listOfVideo)
                }
            })
            R.layout.view_questions_one_data_content3 -> QuestionsDetailsViewManager.bindData7(this, view, model, players, object : QuestionsDetailsViewManager.VideoPreviewCallback {
                override fun onPreview(path: String) {
                    isGotoPreview = true
                    PreviewMainActivity.StartForAnswerShow(context, path, listOfImage, listOfVideo)
                }
            })
            // Type 12 row. The video box is sized to the screen width minus 16dp on each side, at
            // a 16:9 ratio. For example, a 1080px screen at density 3 gives 1080 − 96 = 984px wide
            // and 984 / 16 × 9 = 553.5, which is truncated to 553px tall.
            R.layout.view_questions_one_data_content4 -> {
                val model1 = model.data as AnswerItemModel
                val width = QMUIDisplayHelper.getScreenWidth(context) - QMUIDisplayHelper.dpToPx(32)
                val params = RelativeLayout.LayoutParams(width, (width.toFloat() / 16.0f * 9.0f).toInt())
                params.setMargins(QMUIDisplayHelper.dpToPx(16), QMUIDisplayHelper.dpToPx(4), QMUIDisplayHelper.dpToPx(16), 0)
                view.findViewById<RelativeLayout>(R.id.asvideos).layoutParams = params
                // Opens the block's content in MyWebActivity with an empty second argument.
                view.setOnClickListener {
                    MyWebActivity.Start(activity, model1.content, "")
                }
            }
            // 有更多回答
            QuestionsDetailsMoreViewHolder1.viewId -> {
                val holder = QuestionsDetailsMoreViewHolder1(view)
                val obj = model.data as Community.AnswerInfo
                holder.setData(obj)
                // Writes the holder's updated AnswerInfo back into the row, so a later rebind and
                // the click below both see the newest value.
                holder.answerChangedCallback = { model.data = it }
                holder.itemView.setOnClickListener {
                    // Opens this screen again in type 2 with the tapped answer, as last voted.
                    Start(activity, questionId, model.data as Community.AnswerInfo, 2)
                }
            }
            // Same wiring as the holder above. Rows of type 10, whose getType result was 1 or 2,
            // land here.
            QuestionsDetailsMoreViewHolder2.viewId -> {
                val holder = QuestionsDetailsMoreViewHolder2(view)
                val obj = model.data as Community.AnswerInfo
                holder.setData(obj)
                holder.answerChangedCallback = { model.data = it }
                holder.itemView.setOnClickListener {
                    Start(activity, questionId, model.data as Community.AnswerInfo, 2)
                }
            }
            // Same wiring again, for type 11 rows, whose getType result was any value other than
            // 0, 1 or 2.
            QuestionsDetailsMoreViewHolder3.viewId -> {
                val holder = QuestionsDetailsMoreViewHolder3(view)
                val obj = model.data as Community.AnswerInfo
                holder.setData(obj)
                holder.answerChangedCallback = { model.data = it }
                holder.itemView.setOnClickListener {
                    Start(activity, questionId, model.data as Community.AnswerInfo, 2)
                }
            }
        }
    }

    /**
     * Maps a row type to a layout. 1 is the question, 2 is no answers, 3 and 4 bracket an expanded
     * answer, 5 heads the other answers, 6–8 and 12 are content blocks, and 9–11 are compact
     * answers. Any other type returns 0.
     */
    override fun layout(position: Int): Int {
        return when (list[position].type) {
            1 -> R.layout.view_questions_details_head_view
            2 -> R.layout.view_questions_no_data_view
            3 -> R.layout.view_questions_one_data_view1
            4 -> R.layout.view_questions_one_data_view2
            5 -> R.layout.view_questions_one_data_view3
            6 -> R.layout.view_questions_one_data_content1
            7 -> R.layout.view_questions_one_data_content2
            8 -> R.layout.view_questions_one_data_content3
            9 -> QuestionsDetailsMoreViewHolder1.viewId
            10 -> QuestionsDetailsMoreViewHolder2.viewId
            11 -> QuestionsDetailsMoreViewHolder3.viewId
            12 -> R.layout.view_questions_one_data_content4
            else -> 0
        }
    }

    /**
     * Reads the intent extras before initClick and initData use them. If "questionId" is missing,
     * the Kotlin toString on null stores the text "null".
     */
    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "问答详情"
        questionId = intent.getStringExtra("questionId").toString()
        type = intent.getIntExtra("type", 0)
        findViewById<ByRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<ByRecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshEnabled(true)
        // Pull-to-refresh rebuilds the whole list from the question request.
        findViewById<ByRecyclerView>(R.id.recyclerView).setOnRefreshListener { refreshData() }
    }

    /**
     * In type 2 the answer must arrive as a serializable "data" extra, and it is read before the
     * first load so that questioninfo can expand it.
     */
    override fun initData() {
        if (type == 2) topData = intent.getSerializableExtra("data") as Community.AnswerInfo
        refreshData()
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.bt).setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                QuestionsAnswerActivity.Start(activity, questionId)
            }
        })
        // Load-more is wired only in type 1. In type 2 the list holds a single answer and never
        // pages.
        if (type == 1) {
            findViewById<ByRecyclerView>(R.id.recyclerView).setOnLoadMoreListener {
                getAnswerList()
            }
        }
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        // Reloads when another screen posts this event code, for example after an answer is
        // created.
        if (messageEvent?.code == "QuestionCreateAnswerRefreshData") {
            refreshData()
        }
    }

    /**
     * Empties the list and notifies before the request, so no stale positions stay bound. Page 1
     * of getAnswerList then expects the list to hold only the fresh question row.
     */
    private fun refreshData() {
        pageIndex = 1
        list.clear()
        adapter.notifyDataSetChanged()
        questioninfo()
    }

    /**
     * Restarts every player unless the screen is returning from the preview.
     */
    override fun onResume() {
        super.onResume()
        if (!isGotoPreview) {
            players.values.forEach {
                it.play()
            }
        }
        isGotoPreview = false
    }

    override fun onPause() {
        super.onPause()
        players.values.forEach {
            it.pause()
        }
    }

    /**
     * Releases and clears the players when finishing. Because the map is cleared here, the same
     * loop in onDestroy then finds nothing to release. Exceptions from release are only logged.
     */
    override fun finish() {
        super.finish()
        try {
            players.values.forEach {
                it.release()
            }
            players.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Repeats the release for destruction that does not go through finish, before the superclass
     * teardown.
     */
    override fun onDestroy() {
        try {
            players.values.forEach {
                it.release()
            }
            players.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Sends the question id as protobuf bytes in an octet-stream body. The call runs on the IO
     * scheduler and the result is observed on the main thread, so the callbacks may touch list and
     * views directly.
     */
    fun questioninfo() {
        val req = Community.QuestionInfoReq.newBuilder().setQuestionId(questionId).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer = object : ResultCallbackListener<Community.QuestionInfoResp>() {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: Community.QuestionInfoResp) {
                // A false result stops here, so no question row is added and no answer request
                // follows.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                val model = QuestionsDetailsViewModel(1)
                model.data = t.data
                list.add(model)
                adapter.notifyDataSetChanged()

                // The question row is already in the list at this point, which is what lets page 1
                // of getAnswerList find it by type 1 and keep it.
                if (type == 1) {
                    getAnswerList()
                }

                // Type 2 has no answer request, so the refresh indicator is stopped here once the
                // answer rows have been appended.
                if (type == 2 && topData != null) {
                    showItemDetail(topData!!)
                    findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {

            }

        }

        HttpMethodManger.getInstances().start(
                HttpMethodManger.getInstances().apiService.questioninfo(body)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                , observer)
    }

    /**
     * Turns one answer into rows: a type 3 header, then one row per converted content block, then
     * a type 4 footer. Block type 1 becomes row 6, 2 becomes row 7 and is added to listOfImage, 3
     * becomes row 8 and is added to listOfVideo, and 4 becomes row 12; blocks of any other type
     * are dropped. For example, blocks 1, 2, 3 give rows 3, 6, 7, 8, 4.
     */
    private fun showItemDetail(topData: Community.AnswerInfo) {
        listOfImage.clear()
        listOfVideo.clear()
        // 头布局
        val model = QuestionsDetailsViewModel(3)
        model.data = topData
        list.add(model)
        // 内容
        val result = AnswerConvertHtmlManager.convertList(topData.content)
        for (model in result) {
            var model2: QuestionsDetailsViewModel? = null
            if (model.type == 1) {
                model2 = QuestionsDetailsViewModel(6)
            }
            if (model.type == 2) {
                model2 = QuestionsDetailsViewModel(7)
                // A null selectFileModel or uploadUrl adds the text "null" through toString rather
                // than skipping the entry.
                listOfImage.add(model.selectFileModel?.uploadUrl.toString())
            }
            if (model.type == 3) {
                model2 = QuestionsDetailsViewModel(8)
                listOfVideo.add(model.selectFileModel?.uploadUrl.toString())
            }
            if (model.type == 4) {
                model2 = QuestionsDetailsViewModel(12)
            }
            if (model2 != null) {
                model2.data = model
                list.add(model2)
            }
        }
        // 尾布局
        val model2 = QuestionsDetailsViewModel(4)
        model2.data = topData
        list.add(model2)
    }

    /**
     * Captures the page at request time. If a refresh resets pageIndex to 1 while page 3 is in
     * flight, the late page 3 reply sees 3 ≠ 1 and is dropped instead of being appended to the new
     * list.
     */
    private fun getAnswerList() {
        val requestedPage = pageIndex
        val req = Community.AnswerListReq.newBuilder().setFrom(pageIndex).setCount(MyApplication.pageSize).setQuestionId(questionId).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer = object : ResultCallbackListener<Community.AnswerListResp>() {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: Community.AnswerListResp) {
                if (requestedPage != pageIndex) {
                    return
                }
                // On an error code the footer is set to its end state and nothing is added.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreEnd()
                    return
                }

                try {
                    // Page 1 rebuilds the list from scratch, keeping only the first question row
                    // found. If the question request failed, no row is kept.
                    if (pageIndex == 1) {
                        listOfImage.clear()
                        listOfVideo.clear()

                        var model: QuestionsDetailsViewModel? = null
                        for (item in list) {
                            if (item.type == 1) {
                                model = item
                                break
                            }
                        }

                        list.clear()
                        if (model != null) {
                            list.add(model)
                        }

                        findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
                        findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreComplete()
                        // With no answers, the empty-state row is shown and the toolbar button is
                        // hidden, because that row offers its own button.
                        if (t.dataList.size == 0) {
                            val model = QuestionsDetailsViewModel(2)
                            list.add(model)
                            adapter.notifyDataSetChanged()

                            findViewById<TextView>(R.id.bt).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.bt).visibility = View.VISIBLE

                            for (item in list) {
                                if (item.type == 2) {
                                    list.remove(item)
                                    break
                                }
                            }

                            // The first answer is expanded exactly as showItemDetail does, and its
                            // media fills listOfImage and listOfVideo.
                            val data = t.dataList.get(0)
                            // 头布局
                            val model = QuestionsDetailsViewModel(3)
                            model.data = data
                            list.add(model)
                            // 内容
                            val result = AnswerConvertHtmlManager.convertList(data.content)
                            for (model in result) {
                                var model2: QuestionsDetailsViewModel? = null
                                if (model.type == 1) {
                                    model2 = QuestionsDetailsViewModel(6)
                                }
                                if (model.type == 2) {
                                    model2 = QuestionsDetailsViewModel(7)
                                    listOfImage.add(model.selectFileModel?.uploadUrl.toString())
                                }
                                if (model.type == 3) {
                                    model2 = QuestionsDetailsViewModel(8)
                                    listOfVideo.add(model.selectFileModel?.uploadUrl.toString())
                                }
                                if (model.type == 4) {
                                    model2 = QuestionsDetailsViewModel(12)
                                }
                                if (model2 != null) {
                                    model2.data = model
                                    list.add(model2)
                                }
                            }
                            // 尾布局
                            val model2 = QuestionsDetailsViewModel(4)
                            model2.data = data
                            list.add(model2)

                            // A single answer needs no heading for other answers, so any type 5
                            // row is removed.
                            if (t.dataList.size == 1) {
                                for (item in list) {
                                    if (item.type == 5) {
                                        list.remove(item)
                                        break
                                    }
                                }
                                adapter.notifyDataSetChanged()
                            } else {
                                // 头布局
                                val model2 = QuestionsDetailsViewModel(5)
                                model2.data = (t.total - 1).toString()
                                list.add(model2)

                                // The first answer is dropped from a copy, and the rest become
                                // compact rows chosen by getType: 0 gives row 9, 1 or 2 gives row
                                // 10, and anything else gives row 11.
                                val tempList = ArrayList<Any>()
                                tempList.addAll(t.dataList)
                                tempList.removeAt(0)

                                for (answer in tempList) {
                                    var model2: QuestionsDetailsViewModel? = null
                                    val type = QuestionsDetailsMoreBaseViewHolder.getType(answer as Community.AnswerInfo)
                                    when (type) {
                                        0 -> {
                                            model2 = QuestionsDetailsViewModel(9)
                                        }
                                        1, 2 -> {
                                            model2 = QuestionsDetailsViewModel(10)
                                        }
                                        else -> {
                                            model2 = QuestionsDetailsViewModel(11)
                                        }
                                    }
                                    model2.data = answer
                                    list.add(model2)
                                }

                                adapter.notifyDataSetChanged()
                            }
                        }
                    } else {
                        // Later pages only append compact rows, using the same getType mapping as
                        // page 1.
                        findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreComplete()

                        t.dataList.forEach { answer ->
                            val type = QuestionsDetailsMoreBaseViewHolder.getType(answer)
                            val model: QuestionsDetailsViewModel
                            when (type) {
                                0 -> {
                                    model = QuestionsDetailsViewModel(9)
                                }
                                1, 2 -> {
                                    model = QuestionsDetailsViewModel(10)
                                }
                                else -> {
                                    model = QuestionsDetailsViewModel(11)
                                }
                            }
                            model.data = answer
                            list.add(model)
                        }

                        adapter.notifyDataSetChanged()
                    }
                    // A page shorter than pageSize ends paging. For example, with a pageSize of 10
                    // a page of 4 calls loadMoreEnd. On page 1, zero or one answer also disables
                    // load-more entirely. Only a full page advances pageIndex.
                    if (t.dataList.size < MyApplication.pageSize) {
                        findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreEnd()
                        if (pageIndex == 1 && t.dataList.size <= 1) {
                            findViewById<ByRecyclerView>(R.id.recyclerView).setLoadMoreEnabled(false)
                        }
                    } else {
                        pageIndex++
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                // The footer is put into its failed state before the shared error handling runs.
                findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreFail()
                HttpResultCallback.onError(e)
            }

            // Dismisses the loading dialog if there is one, after the stream completes.
            override fun onComplete() {
                loadingDialog?.dismiss()
            }

        }

        HttpMethodManger.getInstances().start(HttpMethodManger.getInstances().apiService.answerlist(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), observer
        )
    }

    companion object {
        /**
         * Plain entry point that opens type 1 mode with no answer attached.
         */
        fun Start(activity: Context?, questionId: String) {
            Start(activity, questionId, null, 1)
        }

        /**
         * The answer extra is added only when a model is given. A null context starts nothing,
         * because of the safe call.
         */
        fun Start(activity: Context?, questionId: String, model: Community.AnswerInfo?, type: Int) {
            val intent = Intent(activity, QuestionsDetailsActivity2::class.java)
            if (model != null) {
                intent.putExtra("data", model)
            }
            intent.putExtra("type", type)
            intent.putExtra("questionId", questionId)
            activity?.startActivity(intent)
        }
    }
}
