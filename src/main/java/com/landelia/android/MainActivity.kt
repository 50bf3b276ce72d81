package com.landelia.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.landelia.android.activity.audioVideoCall2.manager.CallManager2
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.activity.mainFragment.HomeFragment
import com.landelia.android.activity.mainFragment.MessageFragment
import com.landelia.android.activity.mainFragment.MyFragment
import com.landelia.android.activity.mainFragment.StoreFragment4
import com.landelia.android.activity.mainFragment.publish.PublishMainActivity
import com.landelia.android.activity.message.ChatMainActivity
import com.landelia.android.activity.message.manager.UnreadMsgManager
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.upgrade.VersionInitManager
import com.landelia.android.utils.CoopenManager
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.UriSchemeManager
import com.landelia.android.view.NoScrollViewPager
import com.landelia.android.view.PageAdapter
import com.landelia.android.view.adView.AdvertisingLayoutView
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

/**
 * 主页面
 */
class MainActivity : BaseActivity() {

    private var homeFragment: HomeFragment? = null
    private var storeFragment: StoreFragment4? = null
    private var messageFragment: MessageFragment? = null
    private var myFragment: MyFragment? = null

    val versionInitManager = VersionInitManager()
    private var advertisingLayoutView: AdvertisingLayoutView? = null

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { intentHandle(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_main)
    }

    override fun initView() {
        checkShowAD()
        homeFragment = HomeFragment()
        storeFragment = StoreFragment4()
        messageFragment = MessageFragment()
        myFragment = MyFragment()
        map[0] = homeFragment!!
        map[1] = storeFragment!!
        map[2] = messageFragment!!
        map[3] = myFragment!!
        findViewById<LinearLayout>(R.id.navigation).visibility = View.VISIBLE
        findViewById<NoScrollViewPager>(R.id.viewPagerViews).offscreenPageLimit = map.size
        findViewById<NoScrollViewPager>(R.id.viewPagerViews).adapter =
            PageAdapter(supportFragmentManager, map.size, map)
        intentHandle(intent)
        mainInt()
    }

    private fun checkVersion() {
        versionInitManager.init(this)
        versionInitManager.start(false)
    }

    private fun mainInt() {
        Thread {
            runOnUiThread {
                CallManager2.init()
                showUnreadMsgCountView(UnreadMsgManager.getTotalUnreadCount())
            }
        }.start()
    }

    override fun initData() {

    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        when (messageEvent?.code) {
            "CoopenDownloadSuccess" -> {
                advertisingLayoutView?.load()
            }
            "UnreadMsgCountChange" -> {
                val unreadCount = messageEvent?.data as Int
                showUnreadMsgCountView(unreadCount)
            }
            "updateRefresh" -> {
                mainInt()
                UnreadMsgManager.refreshData()
            }
        }
    }

    private fun showUnreadMsgCountView(count: Int) {
        if (count > 0) {
            findViewById<TextView>(R.id.unreadTexts).visibility = View.VISIBLE
            var text = "$count"
            if (count > 99) text = "99+"
            findViewById<TextView>(R.id.unreadTexts).text = text
        } else {
            findViewById<TextView>(R.id.unreadTexts).visibility = View.GONE
        }
    }

    override fun initClick() {
        findViewById<LinearLayout>(R.id.mainbt1).setOnClickListener {
            initBottomBar(0)
        }
        findViewById<LinearLayout>(R.id.mainbt2).setOnClickListener {
            initBottomBar(1)
        }
        findViewById<LinearLayout>(R.id.mainbt3).setOnClickListener {
            initBottomBar(2)
        }
        findViewById<LinearLayout>(R.id.mainbt4).setOnClickListener {
            initBottomBar(3)
        }
        findViewById<LinearLayout>(R.id.mainbt5).setOnClickListener {
            PublishMainActivity.Start(activity)
        }
    }

    private fun checkShowAD() {
        val showAd = intent.getBooleanExtra("isShowAd", false)
        if (showAd) {
            LogUtils.e("coopen", CoopenManager.isShowCoopen.toString())
            if (CoopenManager.isHaveCoopen) {
                advertisingLayoutView = AdvertisingLayoutView(this)
                advertisingLayoutView?.callback = object : AdvertisingLayoutView.AdvertisingLayoutViewCallback {
                    override fun onPlayOver(jump: String) {
                        findViewById<RelativeLayout>(R.id.adView).removeAllViews()
                        findViewById<RelativeLayout>(R.id.adView).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.mainView).visibility = View.VISIBLE
                        checkVersion()
                        // Open the ad's jump target shortly after the main view is shown
                        Thread {
                            Thread.sleep(2000)
                            runOnUiThread {
                                UriSchemeManager.checkUrl(context, jump)
                            }
                        }.start()
                    }
                }
                advertisingLayoutView?.initView()

                findViewById<RelativeLayout>(R.id.adView).removeAllViews()
                findViewById<RelativeLayout>(R.id.adView).addView(advertisingLayoutView?.view)
                findViewById<RelativeLayout>(R.id.adView).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.mainView).visibility = View.GONE
            } else checkVersion()
        } else checkVersion()
    }

    private fun intentHandle(intent: Intent) {
        initBottomBar(1)
        when (intent.getIntExtra("openMainType", 0)) {
            0 -> {

            }
            1 -> {
                val index = intent.getIntExtra("index", 0)
                when (index) {
                    1 -> {
                        initBottomBar(0)
                        homeFragment?.showPage(1)
                    }
                    2 -> {
                        initBottomBar(0)
                        homeFragment?.showPage(2)
                    }
                    3 -> {
                        initBottomBar(0)
                        homeFragment?.showPage(3)
                    }
                    4 -> {
                        initBottomBar(0)
                        homeFragment?.showPage(4)
                    }
                    5 -> {
                        initBottomBar(2)
                    }
                    6 -> {
                        initBottomBar(1)
                    }
                }
            }
            2 -> {
                if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                    val message = intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT") as IMMessage
                    intent.removeExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")
                    if (message.sessionType == SessionTypeEnum.P2P) {
                        ChatMainActivity.Start(this, message.fromNick ?: "", message.sessionId)
                    }
                }
                if (intent.hasExtra("JUMP")) {
                    val jump = intent.getStringExtra("JUMP")
                    intent.removeExtra("JUMP")
                    UriSchemeManager.checkUrl(context, jump)
                }
            }
        }
    }

    private fun initBottomBar(index: Int) {
        if ((index == 2 || index == 3) && !UserTokenManager.isLogin()) LoginActivity.StartCanBack(activity)
        else {
            findViewById<ImageView>(R.id.mainimg1).setImageResource(R.mipmap.bottom_icon1)
            findViewById<ImageView>(R.id.mainimg2).setImageResource(R.mipmap.bottom_icon2)
            findViewById<ImageView>(R.id.mainimg3).setImageResource(R.mipmap.bottom_icon3)
            findViewById<ImageView>(R.id.mainimg4).setImageResource(R.mipmap.bottom_icon4)

            findViewById<TextView>(R.id.maintext1).setTextColor(ContextCompat.getColor(context, R.color.gray2))
            findViewById<TextView>(R.id.maintext2).setTextColor(ContextCompat.getColor(context, R.color.gray2))
            findViewById<TextView>(R.id.maintext3).setTextColor(ContextCompat.getColor(context, R.color.gray2))
            findViewById<TextView>(R.id.maintext4).setTextColor(ContextCompat.getColor(context, R.color.gray2))

            when (index) {
                0 -> {
                    findViewById<ImageView>(R.id.mainimg1).setImageResource(R.mipmap.bottom_icon1s)
                    findViewById<TextView>(R.id.maintext1).setTextColor(ContextCompat.getColor(context, R.color.red1))
                }
                1 -> {
                    findViewById<ImageView>(R.id.mainimg2).setImageResource(R.mipmap.bottom_icon2s)
                    findViewById<TextView>(R.id.maintext2).setTextColor(ContextCompat.getColor(context, R.color.red1))
                }
                2 -> {
                    findViewById<ImageView>(R.id.mainimg3).setImageResource(R.mipmap.bottom_icon3s)
                    findViewById<TextView>(R.id.maintext3).setTextColor(ContextCompat.getColor(context, R.color.red1))
                }
                3 -> {
                    findViewById<ImageView>(R.id.mainimg4).setImageResource(R.mipmap.bottom_icon4s)
                    findViewById<TextView>(R.id.maintext4).setTextColor(ContextCompat.getColor(context, R.color.red1))
                }
            }
            findViewById<NoScrollViewPager>(R.id.viewPagerViews).currentItem = index
        }
    }

    companion object {

        fun Start(context: Context?) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("openMainType", 0)
            Start(context, intent)
        }

        fun StartForAD(context: Context?) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("isShowAd", true)
            Start(context, intent)
        }

        fun StartForSetPage(context: Context?, index: Int) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("index", index)
            intent.putExtra("openMainType", 1)
            Start(context, intent)
        }

        fun StartForSkip(context: Context?, intent: Intent) {
            intent.putExtra("openMainType", 2)
            Start(context, intent)
        }

        private fun Start(context: Context?, intent: Intent) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context?.startActivity(intent)
        }
    }

    override fun finish() {
        super.finish()
        try {
            advertisingLayoutView?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes to the launcher instead of closing the activity
            val home = Intent(Intent.ACTION_MAIN)
            home.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    val map = HashMap<Int, Fragment>()

}
