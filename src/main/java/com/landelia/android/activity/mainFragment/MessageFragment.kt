/*
 * Builds a session list whose first two rows are fixed system-notice entries, activity then
 * system, followed by the user's recent one-to-one chats from NIMClient. A header view above it
 * shows reply, praise and fans counts taken from UnreadMsgManager. refreshData rebuilds both: it
 * sets the counts and shows the two system rows at once. If the user is logged in, it then queries
 * recent contacts asynchronously and replaces the rows with the system rows plus the chat rows.
 * Row taps route on sessionType: 0 opens SystematicActivity, and anything else opens
 * ChatMainActivity with the contact's account id.
 */
package com.landelia.android.activity.mainFragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.MessageSessionItemAdapter
import com.landelia.android.activity.mainFragment.view.messageView.MessageHeadView
import com.landelia.android.activity.message.ChatMainActivity
import com.landelia.android.activity.message.NewFansActivity
import com.landelia.android.activity.message.PraiseActivity
import com.landelia.android.activity.message.ReplyActivity
import com.landelia.android.activity.message.SystematicActivity
import com.landelia.android.activity.message.manager.UnreadMsgManager
import com.landelia.android.activity.message.model.SessionItemModel
import com.landelia.android.base.BaseFragment
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.UserService

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 消息页: 评论/赞/粉丝入口和广告位, 下面是系统通知入口和聊天会话列表
 * 主页的tab和会话列表页(ChatSessionActivity)共用
 */
class MessageFragment : BaseFragment() {

    private var isShowBack = false
    private var messageHeadView: MessageHeadView? = null
    private var messageSessionItemAdapter: MessageSessionItemAdapter? = null

    /**
     * 单独打开时显示返回按钮, 在添加到页面之前调用
     */
    fun setShowBack() {
        isShowBack = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so no parent applies the root's layout attributes. The same
        // view is stored and returned, and the other methods reach it through view?.
        view = inflater.inflate(R.layout.fragment_message, null)
        return view
    }

    override fun initView() {
        view?.findViewById<ImageView>(R.id.back)?.visibility = if (isShowBack) View.VISIBLE else View.GONE

        messageHeadView = MessageHeadView(requireContext())
        messageHeadView?.initView()
        view?.findViewById<LinearLayout>(R.id.headView)?.addView(messageHeadView?.view)

        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context)
        messageSessionItemAdapter = MessageSessionItemAdapter(requireContext())
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = messageSessionItemAdapter
    }

    override fun initData() {
        messageHeadView?.refreshData()
        refreshData()
    }

    override fun initClick() {
        view?.findViewById<ImageView>(R.id.back)?.setOnClickListener {
            activity?.finish()
        }
        messageHeadView?.messageHeadViewCallback = object : MessageHeadView.MessageHeadViewCallback {
            override fun onHeadClickCallback(index: Int) {
                // Header indices 1, 2 and 3 open replies, praises and new fans; any other index
                // does nothing.
                when (index) {
                    1 -> ReplyActivity.Start(requireContext())
                    2 -> PraiseActivity.Start(requireContext())
                    3 -> NewFansActivity.Start(requireContext())
                }
            }
        }
        messageSessionItemAdapter?.messageSessionItemAdapterCallback = object : MessageSessionItemAdapter.MessageSessionItemAdapterCallback {
            override fun onClickCallback(model: SessionItemModel) {
                // sessionType 0 是系统通知入口, systemMsgType 1 活动 2 系统, 对应 SystematicActivity 的 openType
                if (model.sessionType == 0) {
                    SystematicActivity.Start(context, model.systemMsgType)
                } else {
                    ChatMainActivity.Start(requireActivity(), model.sessionTitle, model.accountId)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 从评论/赞/粉丝/聊天页面回来时刷新未读数量, 数量变化通过 UnreadMsgCountChange 回到这里
        if (isAttach && messageHeadView != null && UserTokenManager.isLogin()) {
            UnreadMsgManager.refreshData()
            refreshData()
        }
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        // super handles the event first. All three codes lead to the same rebuild, the header
        // check skips events that arrive before initView, and other codes are ignored here.
        when (messageEvent?.code) {
            "UnreadMsgCountChange", "RefreshUnreadMsgCount", "updateRefresh" -> {
                if (messageHeadView != null) {
                    refreshData()
                }
            }
        }
    }

    private fun refreshData() {
        messageHeadView?.setRevertCount(UnreadMsgManager.getReply())
        messageHeadView?.setPraiseCount(UnreadMsgManager.getPraise())
        messageHeadView?.setFansCount(UnreadMsgManager.getFans())

        val systemList = ArrayList<SessionItemModel>()
        systemList.add(getSystemItem(1, "活动通知", UnreadMsgManager.getActive()))
        systemList.add(getSystemItem(2, "系统通知", UnreadMsgManager.getSystem()))
        // The two system rows are shown at once, so the list is not empty while contacts load.
        // When the user is logged out they are all the list shows.
        messageSessionItemAdapter?.setData(systemList)

        if (!UserTokenManager.isLogin()) return
        // systemList is passed along so the asynchronous result can put the same system rows
        // first.
        queryRecentContacts(systemList)
    }

    private fun getSystemItem(systemMsgType: Int, title: String, unreadCount: Int): SessionItemModel {
        val model = SessionItemModel()
        model.sessionType = 0
        model.systemMsgType = systemMsgType
        model.sessionTitle = title
        model.sessionUnreadCount = unreadCount
        // A count of 3 gives 有3条新消息; zero or a negative count gives 暂无新消息.
        model.sessionContent = if (unreadCount > 0) "有${unreadCount}条新消息" else "暂无新消息"
        return model
    }

    /**
     * 最近的聊天会话排在系统通知入口后面
     */
    private fun queryRecentContacts(systemList: ArrayList<SessionItemModel>) {
        // The result arrives asynchronously, possibly after the fragment detaches, hence the
        // isAttach check. Failures and exceptions leave the system-only list in place.
        NIMClient.getService(MsgService::class.java).queryRecentContacts()
            .setCallback(object : RequestCallback<List<RecentContact>> {
                override fun onSuccess(result: List<RecentContact>?) {
                    if (!isAttach) return
                    val list = ArrayList<SessionItemModel>()
                    list.addAll(systemList)
                    result?.forEach {
                        // Only P2P sessions become rows, kept in the order the service returns
                        // them; other session types are dropped.
                        if (it.sessionType == SessionTypeEnum.P2P) {
                            list.add(convert(it))
                        }
                    }
                    messageSessionItemAdapter?.setData(list)
                }

                override fun onFailed(code: Int) {
                }

                override fun onException(exception: Throwable?) {
                }
            })
    }

    private fun convert(contact: RecentContact): SessionItemModel {
        val model = SessionItemModel()
        model.sessionType = 1
        model.accountId = contact.contactId
        model.sessionUnreadCount = contact.unreadCount
        model.sessionContent = contact.content ?: ""
        model.sessionTime = getTimeStr(contact.time)
        val user = NIMClient.getService(UserService::class.java).getUserInfo(contact.contactId)
        // When the user info is null or its name is empty, the contact id becomes the title.
        model.sessionTitle = if (TextUtils.isEmpty(user?.name)) contact.contactId else user!!.name
        // 头像不是完整地址时拼上文件服务器地址
        val avatar = user?.avatar ?: ""
        // Only avatars longer than 4 characters that do not start with http get the prefix. For
        // example, ab/c.png becomes fileUrl + "/ab/c.png", while an empty value is kept as it is.
        model.sessionPhoto = if (avatar.length > 4 && avatar.substring(0, 4) != "http") {
            HttpMethodManger.fileUrl + "/" + avatar
        } else {
            avatar
        }
        return model
    }

    /**
     * 今天的消息显示时间, 更早的显示日期
     */
    private fun getTimeStr(time: Long): String {
        // A time of zero or less yields an empty string instead of a formatted epoch.
        if (time <= 0) return ""
        val date = Date(time)
        val now = Calendar.getInstance()
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Compares year and day of year in the device's default time zone, so the same calendar
        // day a year earlier counts as an earlier day and gets the MM-dd pattern.
        val isToday = now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)
        val pattern = if (isToday) "HH:mm" else "MM-dd"
        return SimpleDateFormat(pattern, Locale.CHINA).format(date)
    }
}
