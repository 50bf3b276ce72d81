/*
 * Runs one instant-messaging conversation screen, reached only through the companion Start
 * functions, which check the peer id, login and runtime permissions before launching. The screen
 * reads its extras, works out from the peer id whether the peer is a person, hospital or doctor,
 * and wires a follow button for the last two. ChatManager loads history and reports sent, updated
 * and received messages through the ChatManagerCallback methods, which feed
 * ChatMessageItemAdapter. Messages typed, recorded, picked or shot in ChatBottomView are sent
 * through ChatManager, added to the adapter at once and scrolled into view. Unread monitoring runs
 * only between onResume and onPause, and ChatManager is unregistered in onDestroy.
 */
package com.landelia.android.activity.message

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.audioVideoCall2.manager.CallManager2
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.activity.me.MyCenterHomeActivity
import com.landelia.android.activity.me.manager.AttentionManager
import com.landelia.android.activity.message.adapter.ChatMessageItemAdapter
import com.landelia.android.activity.message.manager.ChatManager
import com.landelia.android.activity.message.manager.ProjectCustomAttachment
import com.landelia.android.activity.message.model.ChatMessageItemModel
import com.landelia.android.activity.message.model.MessageOfProjectModel
import com.landelia.android.activity.message.model.MyBaseAttachModel
import com.landelia.android.activity.message.push.CustomSystemMessageManager
import com.landelia.android.activity.message.view.chatView.ChatBottomView
import com.landelia.android.activity.message.view.chatView.StoreItemView
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.activity.preview.model.PreviewFileModel
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.dialog.HintDialog
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.SelectImageAndVideoManager
import com.landelia.android.utils.ToastManager
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_chat_main.*

import java.io.File
import java.io.Serializable

class ChatMainActivity : BaseActivity(), ChatManager.ChatManagerCallback {

    /**
     * 0 for a plain chat, 1 when opened from a project; read from the "openType" extra in
     * initView.
     */
    private var openType = 0

    /**
     * Only set when openType is 1; it is the project shown in the top card and serialized when
     * that card is sent.
     */
    private var storeData: MessageOfProjectModel? = null

    private var chatMessageItemAdapter: ChatMessageItemAdapter? = null
    private var linearLayoutManager: LinearLayoutManager? = null

    /**
     * Peer IM account id, also handed to ChatManager.accountId and parsed by getUserType.
     */
    private var imId = ""
    private val chatManager = ChatManager()

    // 判断跳转到哪边的，0个人，1医院，2医生
    data class UserTemporary(val type: Int, val accountId: String)

    /**
     * Only the two public entry points may be called from outside; both go through the private
     * Start overloads, so every launch passes the same checks.
     */
    companion object {
        /**
         * @param openType 打开方式：0默认方式（直接进行咨询）
         * 1从项目界面发起的咨询
         * @param imId     云信的id
         */
        private fun Start(activity: FragmentActivity, openType: Int, title: String, imId: String, model: MessageOfProjectModel?) {
            // 没有云信id时提示不能咨询
            if (TextUtils.isEmpty(imId)) {
                // An empty id shows a hint dialog and the screen is never opened.
                val dialog = HintDialog(activity)
                dialog.init()
                dialog.setData("提示", "暂时不能咨询哦~", "知道了")
                dialog.show()
                return
            }

            // These extra keys must match the ones read back in initView.
            val intent = Intent(activity, ChatMainActivity::class.java)
            intent.putExtra("openType", openType)
            intent.putExtra("imId", imId)
            intent.putExtra("titleText", title)
            if (model != null) {
                intent.putExtra("data", model)
            }
            // Launching is delayed until the login and permission checks in the overload below
            // pass.
            Start(activity, intent)
        }

        private fun Start(activity: FragmentActivity, intent: Intent) {
            // 没有登录就提示登录
            if (!UserTokenManager.isLogin()) {
                // A user who is not logged in is sent to login and this intent is dropped, so the
                // chat does not open after logging in.
                ToastManager.imageToastWarn("需要登录")
                LoginActivity.StartCanBack(activity)
                return
            }

            // 申请权限
            RxPermissions(activity)
                    .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    ?.subscribe(Consumer<Boolean> { granted ->
                        if (!granted) {
                            // RxPermissions emits true only when all four permissions are granted;
                            // if any is denied the chat is not opened, only the toast is shown.
                            ToastManager.imageToastError("没有权限可能部分功能不可用")
                        } else {
                            activity.startActivity(intent)
                        }
                    })
        }

        // Plain chat: openType 0 and no project model.
        fun Start(activity: FragmentActivity, title: String, imId: String) {
            Start(activity, 0, title, imId, null)
        }

        // Project chat: openType 1 with a model, which initView requires for that type.
        fun StartForProject(activity: FragmentActivity, imId: String, title: String, model: MessageOfProjectModel) {
            Start(activity, 1, title, imId, model)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //去掉状态栏
        QMUIStatusBarHelper.translucent(this) //实现状态栏透明
        // Light mode gives dark status bar icons over the translucent bar set above.
        QMUIStatusBarHelper.setStatusBarLightMode(this) //设置黑色
        init(this, R.layout.activity_chat_main)
    }

    override fun initData() {
        // The bottom view needs the activity and the voice touch view before its own initData
        // runs.
        bottomView.activity = this
        bottomView.chatVoiceTouchView = chatVoiceTouchView
        bottomView.initData()

        // The callback is set before registering and loading so the first results reach this
        // activity.
        chatManager.chatManagerCallback = this
        chatManager.onRegister()
        chatManager.getMessageList(0L)
    }

    override fun initView() {
        openType = intent.getIntExtra("openType", 0)
        // A missing extra becomes the text "null" here rather than an empty string.
        imId = intent.getStringExtra("imId").toString()
        val title = intent.getStringExtra("titleText").toString()
        titleText.text = title

        // Must run after imId is read, since it parses imId.
        differentiateUserType()

        if (openType == 1) {
            // The cast assumes the "data" extra exists, which StartForProject always supplies; the
            // title is then replaced by the project's hospital name.
            storeData = intent.getSerializableExtra("data") as MessageOfProjectModel
            titleText.text = storeData?.hospitalName

            showCurrentView()
        }

        LogUtils.e("聊天对象的id", imId)
        chatManager.accountId = imId
        chatMessageItemAdapter = ChatMessageItemAdapter(context)
        linearLayoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = chatMessageItemAdapter
    }

    private fun differentiateUserType() {
        // The parsed id, not the full IM id, is what the follow calls use.
        val (type, accountId) = getUserType(imId)
        toAccountId = accountId

        when (type) {
            // Hospital peer: the status is fetched first; a click sends the opposite of the cached
            // status and refetches whether or not the call succeeded.
            1 -> {
                getHospitalAttentionStatus()

                rightBt.setOnClickListener {
                    AttentionManager.attentionForHospital(!isAttentionHospital, toAccountId, object : AttentionManager.AttentionManagerAttentionCallback {
                        override fun onCallback(isSuccess: Boolean) {
                            getHospitalAttentionStatus()
                        }
                    })
                }
            }
            // Doctor peer, same flow; for type 0 the button gets no listener.
            2 -> {
                getDoctorAttentionStatus()

                rightBt.setOnClickListener {
                    AttentionManager.attentionForDoctor(!isAttentionDoctor, toAccountId, object : AttentionManager.AttentionManagerAttentionCallback {
                        override fun onCallback(isSuccess: Boolean) {
                            getDoctorAttentionStatus()
                        }
                    })
                }
            }
        }
    }

    /**
     * Numeric part of imId after the "pro" marker, filled by differentiateUserType.
     */
    private var toAccountId = ""

    /**
     * Splits on "pro": "jmdpro42" gives ["jmd", "42"], so type 2 and id "42"; an id without "pro"
     * gives type 0 and "". Only the first two pieces are used, so "jmdpro12pro3" yields id "12".
     */
    private fun getUserType(accountId: String): UserTemporary {
        var type = 0
        var id = ""
        try {
            if (accountId.contains("pro")) {
                val split = accountId.split("pro")
                val name = split[0]
                id = split[1]

                // An unknown prefix still keeps the id but gives type 0.
                type = when (name) {
                    "jmhospitalserver" -> 1
                    "jmd" -> 2
                    "jmb" -> 2
                    else -> 0
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return UserTemporary(type, id)
    }

    override fun initClick() {
        backBt.setOnClickListener {
            // ReturnKey returning true means the bottom view handled the press, so the screen
            // stays open.
            if (!bottomView.ReturnKey()) {
                finish()
            }
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Negative dy means the list moved toward older messages; the bottom view is asked
                // to close and its result is ignored.
                if (dy < 0) {
                    bottomView.ReturnKey()
                }

                LogUtils.e("dy", dy.toString() + "")
            }
        })

        // Relies on the adapter built in initView; if it were still null the ?. assignment would
        // do nothing and clicks would go unhandled.
        chatMessageItemAdapter?.chatMessageItemAdapterCallback = object : ChatMessageItemAdapter.ChatMessageItemAdapterCallback {
            override fun onImageClickCallback(model: ChatMessageItemModel) {
                // Every item of type 2 or 3 is cast to ImageAttachment to build the gallery; a
                // failed cast stops collecting and shows a toast.
                val list = chatMessageItemAdapter?.list
                val imageList = ArrayList<PreviewFileModel>()
                val selectedModel = PreviewFileModel()
                try {
                    selectedModel.type = 0
                    selectedModel.path = (model.data?.attachment as ImageAttachment).url

                    list?.forEach {
                        if (it.chatMessageItemType == 2 || it.chatMessageItemType == 3) {
                            imageList.add(PreviewFileModel().apply {
                                type = 0
                                path = (it.data?.attachment as ImageAttachment).url
                            })
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastManager.imageToastError("查看大图失败")
                }

                // The preview still opens after a failure, with whatever was collected before it.
                PreviewMainActivity.Start(activity, selectedModel, imageList)
            }

            override fun onPhotoClick(imId: String) {
                // This local toAccountId hides the field and comes from the avatar's IM id, not
                // from the peer.
                val (type, toAccountId) = getUserType(imId)

                when (type) {
                    // A type 0 avatar opens only the user's own profile, when its id matches the
                    // logged-in account; any other person does nothing.
                    0 -> if (toAccountId == UserTokenManager.getAccountMessage()?.accountId) {
                        MyCenterHomeActivity.StartForMe(context)
                    }
                    // toInt throws if the parsed id is not numeric, including the empty id.
                    1 -> HospitalMainActivity.Start(context, toAccountId.toInt())
                    2 -> DoctorMainActivity.Start(context, toAccountId.toInt())
                }
            }
        }

        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The spinner is closed at once; older messages arrive later through
                // onLoadMoreChatListCallback.
                refreshLayout.finishRefresh()

                // 没有消息的时候，不加载了
                if (chatMessageItemAdapter?.itemCount ?: 0 == 0) {
                    return
                }

                // The oldest shown message, at index 0, is the anchor for fetching earlier
                // history.
                val list = chatMessageItemAdapter?.list
                val first = list!![0]
                chatManager.getMessageList(first.data!!, false)
            }
        })

        bottomView.chatBottomViewCallback = object : ChatBottomView.ChatBottomViewCallback {
            override fun onSelectImage() {
                selectImage()
            }

            override fun onTakePicture() {
                takePicture()
            }

            override fun onSelectVoiceCommunicate() {
                // Passes the peer imId to CallManager2 to start the call.
                CallManager2.callOfVideoTest(activity, imId)
            }

            override fun onSendText(content: String?) {
                // The sent message is shown at once; later status changes arrive through
                // onRefreshChatMessageCallback.
                val dataModel = chatManager.sendText(content.toString())
                chatMessageItemAdapter?.addData(dataModel)
                doScrollToBottom()
            }

            override fun onSendVoice(file: File?, voiceTime: Long) {
                // A null recording file shows an error and nothing is sent.
                if (file == null) {
                    ToastManager.imageToastError("语音消息发送失败")
                    return
                }
                val dataModel = chatManager.sendVoice(file, voiceTime)
                chatMessageItemAdapter?.addData(dataModel)
                doScrollToBottom()
            }

            override fun onSendCustomMsg() {
                // Sent through CustomSystemMessageManager only, so nothing is added to the list.
                CustomSystemMessageManager.send(imId)
            }

            // Keeps the newest message visible when the bottom panel changes height.
            override fun onChangeBottomHeightCallback() {
                doScrollToBottom()
            }
        }
    }

    /**
     * Shows the project card above the list; only called when openType is 1.
     */
    private fun showCurrentView() {
        // 发送项目类的进来
        if (openType == 1) {
            val storeItemView = StoreItemView(context)
            storeItemView.init()
            storeItemView.storeItemViewCallback = object : StoreItemView.StoreItemViewCallback {
                override fun onDelete() {
                    // 除掉项目界面
                    topViews.removeAllViews()
                }

                override fun onSend() {
                    // 发送项目
                    val projectSendAttach = ProjectCustomAttachment()
                    // msgType 1 marks a project message and the content is the project as Gson
                    // JSON.
                    projectSendAttach.myBaseAttachment = MyBaseAttachModel()
                    projectSendAttach.myBaseAttachment?.msgType = 1
                    projectSendAttach.myBaseAttachment?.content = HttpMethodManger.gson.toJson(storeData)

                    val dataModel = chatManager.sendProject(projectSendAttach)
                    chatMessageItemAdapter?.addData(dataModel)
                    doScrollToBottom()

                    // 除掉项目界面
                    topViews.removeAllViews()
                }
            }

            // Cleared first so at most one card is ever shown.
            topViews.removeAllViews()
            topViews.addView(storeItemView.view)
            storeData?.let { storeItemView.setData(it) }
        }
    }

    private fun doScrollToBottom() {
        // Scrolls to the last index, e.g. position 4 for 5 items.
        recyclerView.scrollToPosition((chatMessageItemAdapter?.itemCount ?: 0) - 1)
    }

    /**
     * 首次加载的回调
     *
     * @param list 消息集合
     */
    override fun onRefreshChatListCallback(list: List<ChatMessageItemModel>) {
        chatMessageItemAdapter?.setData(list)
        doScrollToBottom()
    }

    /**
     * 加载更多的回调
     *
     * @param list 消息集合
     */
    override fun onLoadMoreChatListCallback(list: List<ChatMessageItemModel>) {
        // An empty page leaves the list and scroll position untouched.
        val size = list.size
        if (size == 0) {
            return
        }

        chatMessageItemAdapter?.addData2(list)
        // With the older page placed ahead of the current items, index size is the message that
        // was first before loading, e.g. 20 for a page of 20, so the view does not jump.
        linearLayoutManager?.scrollToPositionWithOffset(size, 0)
    }

    override fun onRefreshChatMessageCallback(model: ChatMessageItemModel) {
        // Updates an item already in the list, such as one added when sending.
        chatMessageItemAdapter?.updateData(model)
    }

    override fun onReceiveMessageCallback(list: List<ChatMessageItemModel>) {
        // Incoming messages are appended and the list follows to the end.
        chatMessageItemAdapter?.addData(list)
        doScrollToBottom()
    }

    /**
     * 选择图片进行相应的显示
     */
    private fun selectImage() {
        SelectImageAndVideoManager().openSelectImageMessage(activity, 9, object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: List<LocalMedia>?) {
                result ?: return

                for (media in result) {
                    // The compressed file is preferred; the original path is used when there is
                    // none.
                    var path = if (!TextUtils.isEmpty(media.compressPath)) {
                        media.compressPath
                    } else {
                        media.originalPath
                    }

                    // 选择图片进行发送
                    val dataModel = chatManager.sendImage(path)
                    chatMessageItemAdapter?.addData(dataModel)

                    doScrollToBottom()
                }
            }

            // Cancelling sends nothing.
            override fun onCancel() {}
        })
    }

    /**
     * 拍照
     */
    private fun takePicture() {
        SelectImageAndVideoManager().takePicture(activity, object : OnResultCallbackListener<LocalMedia> {
            // Same handling as selectImage, for the photo just taken.
            override fun onResult(result: MutableList<LocalMedia>?) {
                result ?: return

                for (media in result) {
                    val path = if (!TextUtils.isEmpty(media.compressPath)) {
                        media.compressPath
                    } else {
                        media.originalPath
                    }

                    // 选择图片进行发送
                    val dataModel = chatManager.sendImage(path)
                    chatMessageItemAdapter?.addData(dataModel)

                    doScrollToBottom()
                }
            }

            override fun onCancel() {}
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the first back event counts; held-key repeats go straight to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            // Consumed when the bottom view handled it; otherwise the screen finishes and super
            // still receives the event.
            if (bottomView.ReturnKey()) {
                return true
            } else {
                finish()
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Unread tracking runs only while this screen is in the foreground.
        chatManager.isMonitorUnreadCount(true)
    }

    override fun onPause() {
        super.onPause()
        chatManager.isMonitorUnreadCount(false)
        // Lets the bottom view stop its own work, such as voice input, when leaving.
        bottomView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        bottomView.onDestroy()
        // Pairs with onRegister in initData.
        chatManager.onUnRegister()
    }

    /**
     * Last hospital follow status from the server; the click handler sends its negation.
     */
    private var isAttentionHospital = false

    // 判断关注状态
    fun getHospitalAttentionStatus() {
        // The follow button is made visible only once a status has arrived.
        AttentionManager.isAttentionHospital(toAccountId, object : AttentionManager.AttentionManagerIsAttentionCallback {
            override fun onIsAttentionCallback(isAttention: Boolean) {
                isAttentionHospital = isAttention
                rightBt.visibility = View.VISIBLE

                showAttentionStyle(isAttentionHospital)
            }
        })
    }

    /**
     * Last doctor follow status, used the same way as isAttentionHospital.
     */
    private var isAttentionDoctor = false

    // 判断关注状态
    fun getDoctorAttentionStatus() {
        AttentionManager.isAttentionDoctor(toAccountId, object : AttentionManager.AttentionManagerIsAttentionCallback {
            override fun onIsAttentionCallback(isAttention: Boolean) {
                isAttentionDoctor = isAttention
                rightBt.visibility = View.VISIBLE

                showAttentionStyle(isAttentionDoctor)
            }
        })
    }

    /**
     * Followed shows "已关注" in gray on style3; not followed shows "关注" in white on style1.
     */
    private fun showAttentionStyle(attention: Boolean) {
        if (attention) {
            rightBt.text = "已关注"
            rightBt.setTextColor(ContextCompat.getColor(context, R.color.gray1))
            rightBt.setBackgroundResource(R.drawable.buttom_style3_60)
        } else {
            rightBt.text = "关注"
            rightBt.setTextColor(ContextCompat.getColor(context, R.color.white))
            rightBt.setBackgroundResource(R.drawable.buttom_style1_60)
        }
    }
}
