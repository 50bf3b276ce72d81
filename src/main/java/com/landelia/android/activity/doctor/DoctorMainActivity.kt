package com.landelia.android.activity.doctor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.ConsultDiagnoseMainActivity
import com.landelia.android.activity.doctor.fragment.DoctorCaseFragment
import com.landelia.android.activity.doctor.fragment.DoctorHomeFragment
import com.landelia.android.activity.doctor.fragment.DoctorProjectFragment2
import com.landelia.android.activity.doctor.view.DoctorMainHeadTabBarView
import com.landelia.android.activity.mainFragment.view.WrapContentHeightViewPager
import com.landelia.android.activity.me.manager.AttentionManager
import com.landelia.android.activity.message.ChatMainActivity
import com.landelia.android.activity.message.manager.UnreadMsgManager
import com.landelia.android.activity.message.model.MessageOfDoctorModel
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.dialog.ShareDialog
import com.landelia.android.utils.AppBarStateChangeListener
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.view.PageAdapter
import com.google.android.material.appbar.AppBarLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.math.abs

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Doctor

class DoctorMainActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    /**
     * Last follow state reported by AttentionManager. The follow button sends its negation.
     */
    var isAttention = false
    var doctorId = 0 //医生ID
    val map: HashMap<Int, Fragment> = HashMap()//fragment数组

    /**
     * Stays null until the first successful doctorInfo response.
     */
    var currentDoctorMsg: Doctor.DoctorInfo? = null
    var doctorHomeFragment: DoctorHomeFragment? = null
    var doctorProjectFragment: DoctorProjectFragment2? = null
    var doctorCaseFragment: DoctorCaseFragment? = null

    var toolbarLayoutHeight = 0
    var expandedState = false
    var appBarStateChangeListener: AppBarStateChangeListener? = null
    var doctorMainHeadTabBarView: DoctorMainHeadTabBarView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_doctor_main)
    }

    override fun initView() {
        // Falls back to 0 when the caller passes no doctorId.
        doctorId = intent.getIntExtra("doctorId", 0)

        //取状态栏高度
        val statusbarHeight = QMUIStatusBarHelper.getStatusbarHeight(context)
        //布局
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,  //宽
            LinearLayout.LayoutParams.WRAP_CONTENT //高
        )
        //间距
        params.setMargins(0, statusbarHeight, 0, 0)
        //布局生效
        findViewById<RelativeLayout>(R.id.toolBar).layoutParams = params

        doctorMainHeadTabBarView = DoctorMainHeadTabBarView(context)
        if (doctorMainHeadTabBarView != null) {
            doctorMainHeadTabBarView!!.initView()
        }

        // mutate() gives this view its own copy of the drawable, so changing alpha does not affect
        // other views that share it.
        findViewById<LinearLayout>(R.id.linearLayout).background.mutate().alpha = 255
        findViewById<LinearLayout>(R.id.linearLayout).addView(doctorMainHeadTabBarView?.view)

        //初始化fragment
        doctorHomeFragment = DoctorHomeFragment()
        doctorCaseFragment = DoctorCaseFragment()
        doctorProjectFragment = DoctorProjectFragment2()
        if (doctorProjectFragment != null) {
            doctorProjectFragment!!.arguments?.putInt("doctorId", doctorId)
        }
        if (doctorHomeFragment != null) {
            doctorHomeFragment!!.arguments?.putInt(
                "doctorId", doctorId
            )
        }
        if (doctorCaseFragment != null) {
            doctorCaseFragment!!.arguments?.putInt("doctorId", doctorId)
        }
        //添加到fragment数组
        map[0] = doctorHomeFragment!!
        map[1] = doctorProjectFragment!!
        map[2] = doctorCaseFragment!!
        findViewById<WrapContentHeightViewPager>(R.id.viewPager).setNoScroll(false)
        // A limit equal to the page count keeps all three fragments alive when switching pages.
        findViewById<WrapContentHeightViewPager>(R.id.viewPager).offscreenPageLimit =
            map.size
        findViewById<WrapContentHeightViewPager>(R.id.viewPager).adapter = PageAdapter(
            supportFragmentManager, map.size, map
        )

        //计算标题隐藏的高度
        toolbarLayoutHeight = QMUIDisplayHelper.dpToPx(200)
    }

    override fun initData() {
        // The profile request and the follow-status request run independently, and either may
        // finish first.
        doctorInfo()
        getAttentionDoctorStatus()
    }

    //是否已关注
    fun getAttentionDoctorStatus() {
        AttentionManager.isAttentionDoctor(
            doctorId.toString(),
            object : AttentionManager.AttentionManagerIsAttentionCallback {
                override fun onIsAttentionCallback(b: Boolean) {
                    isAttention = b
                    showAttentionStyle(b)
                }
            }
        )
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        // A null event matches no branch. An "UnreadMsgCountChange" event must carry an Int in
        // data, or the cast throws.
        when (messageEvent?.code) {
            "updateRefresh" ->                 //刷新状态
                getAttentionDoctorStatus()
            "UnreadMsgCountChange" -> showUnreadMsgCountView(messageEvent!!.data as Int)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reads the total from UnreadMsgManager each time the screen resumes, not only when an
        // event arrives.
        showUnreadMsgCountView(UnreadMsgManager.getTotalUnreadCount())
    }

    private fun showUnreadMsgCountView(count: Int) {
        if (count > 0) {
            findViewById<TextView>(R.id.unreadText1Text).visibility = View.VISIBLE
            var countStr = "" + count
            // Counts above 99 show as "99+". Zero or below hides the badge.
            if (count > 99) {
                countStr = "99+"
            }
            findViewById<TextView>(R.id.unreadText1Text).text = countStr
        } else {
            findViewById<TextView>(R.id.unreadText1Text).visibility = View.GONE
        }
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.attentionBt).setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(view: View?) {
                // Sends the opposite of the last known state. The reply value is ignored and the
                // state is fetched again, so the buttons always show the server's answer.
                AttentionManager.attentionForDoctor(
                    !isAttention,
                    doctorId.toString(),
                    object : AttentionManager.AttentionManagerAttentionCallback {
                        override fun onCallback(isAttention: Boolean) {
                            getAttentionDoctorStatus()
                        }
                    })
            }
        })
        // Forwards to the main button so both go through the same repeated-tap guard and toggle.
        findViewById<TextView>(R.id.attentionBt2).setOnClickListener { findViewById<TextView>(R.id.attentionBt).performClick() }
        appBarStateChangeListener = object : AppBarStateChangeListener() {
            override fun onOffsetChangeds(appBarLayout: AppBarLayout, verticalOffset: Int) {
                //拖拽偏移
                var alpha = abs(verticalOffset).toFloat() / toolbarLayoutHeight
                if (alpha >= 1) {
                    alpha = 1f
                }
                findViewById<LinearLayout>(R.id.doctorMessageView).alpha = 1 - alpha
                findViewById<RelativeLayout>(R.id.doctorHeadView).alpha = alpha
                // The blurred background stops at half opacity, so past the midpoint it stays at
                // 0.5 while the other two views keep fading.
                if (alpha > 0.5f) {
                    findViewById<View>(R.id.headBaseBgViewBg).alpha = 0.5f
                } else {
                    findViewById<View>(R.id.headBaseBgViewBg).alpha = alpha
                }
            }

            override fun onStateChanged(appBarLayout: AppBarLayout, state: AppBarStateChangeListener.State) {
                //折叠时启用
                findViewById<TextView>(R.id.attentionBt2).isEnabled = state == AppBarStateChangeListener.State.COLLAPSED
            }
        }
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(appBarStateChangeListener)
        //页面滑动
        findViewById<WrapContentHeightViewPager>(R.id.viewPager).addOnPageChangeListener(this)
        if (doctorMainHeadTabBarView != null) {
            doctorMainHeadTabBarView!!.doctorMainHeadTabBarViewCallback = (object : DoctorMainHeadTabBarView.DoctorMainHeadTabBarViewCallback {
                override fun onClickCallback(index: Int) {
                    // The tab bar numbers its tabs from 1 while the pager counts from 0, so tab 1
                    // opens page 0. onPageSelected adds the 1 back so both stay in step.
                    findViewById<WrapContentHeightViewPager>(R.id.viewPager).currentItem = index - 1
                }
            })
        }
    }

    override fun finish() {
        // The listeners are removed after super.finish(). Any exception from the lookup is printed
        // and swallowed so closing is never interrupted.
        super.finish()
        try {
            if (appBarStateChangeListener != null) {
                findViewById<AppBarLayout>(R.id.appBarLayout).removeOnOffsetChangedListener(
                    appBarStateChangeListener
                )
                appBarStateChangeListener = null
            }

            //页面滑动
            findViewById<WrapContentHeightViewPager>(R.id.viewPager).removeOnPageChangeListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        if (doctorMainHeadTabBarView != null) {
            // The tab bar is styled with a 1-based index, so pager position 0 highlights tab 1.
            doctorMainHeadTabBarView!!.initBarStyle(position + 1)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    private fun bindData(model: Doctor.DoctorInfo) {
        // The image URL is the file server base, then "/", then logoImg. The same URL is used for
        // the background, both avatars and the share dialog.
        val imgUrl = HttpMethodManger.getFileUrl() + "/" + model.logoImg
        GlideLoadUtils.loadImage(imgUrl, findViewById<ImageView>(R.id.headBaseBgView))
        GlideLoadUtils.loadImage(imgUrl, findViewById<QMUIRadiusImageView>(R.id.doctorPhoto))
        GlideLoadUtils.loadImage(imgUrl, findViewById<QMUIRadiusImageView>(R.id.doctorPhoto2))
        // Only the first avatar opens the full-size preview.
        findViewById<QMUIRadiusImageView>(R.id.doctorPhoto).setOnClickListener { PreviewMainActivity.StartForOneImage(context, imgUrl) }
        findViewById<TextView>(R.id.gradeText).text = model.itemGrade
        findViewById<TextView>(R.id.doctorName).text = model.name
        findViewById<TextView>(R.id.doctorName2).text = model.name
        findViewById<TextView>(R.id.doctorType).text = CommonUtils.getDoctorType(model.jobNum)
        findViewById<TextView>(R.id.hintText).text = " | 粉丝 " + CommonUtils.getCountStyle1(model.followersCount) + " | 服务人次 " + CommonUtils.getCountStyle1(
            model.serverNum
        )
        //1 立即面诊 3 预约面诊，其他不可面诊
        if (model.status == 1 || model.status == 3) {
            findViewById<LinearLayout>(R.id.dbt1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.dbt2).visibility = View.VISIBLE
            if (model.status == 1) {
                findViewById<TextView>(R.id.bt1Text).text = "立即面诊"
            }
            if (model.status == 3) {
                findViewById<TextView>(R.id.bt1Text).text = "预约面诊"
            }
            //立即面诊/预约面诊
            findViewById<LinearLayout>(R.id.dbt1).setOnClickListener {
                ConsultDiagnoseMainActivity.StartForDoctor(
                    context,
                    doctorId.toString()
                )
            }
        } else {
            findViewById<LinearLayout>(R.id.dbt1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.dbt2).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.rightBt).setOnClickListener {
            ShareDialog.Show(activity, model.name, "擅长：" + model.goodAtProjectsName, "https://www.baidu.com", imgUrl)
        }
        //我的消息
        findViewById<LinearLayout>(R.id.dbt2).setOnClickListener {
            val messageModel = MessageOfDoctorModel()
            messageModel.doctorId = doctorId
            messageModel.doctorName = model.name
            ChatMainActivity.Start(this@DoctorMainActivity, model.name, model.imAccid)
        }
    }

    /**
     * 获取当前医生信息
     */
    private fun doctorInfo() {
        val params = Doctor.GetDoctorInfoReq.newBuilder()
            .setEmployeeId(doctorId) //医生Id
            .build()
        // The request is sent as raw protobuf bytes.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), params.toByteArray())
        val observable = HttpMethodManger.getInstances().apiService
            .doctorInfo(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, object : ResultCallbackListener<Doctor.GetDoctorInfoResp>() {
            override fun onSubscribe(disposable: Disposable) {}
            override fun onNext(response: Doctor.GetDoctorInfoResp) {
                // A false result means the response carried an error code. Nothing is bound then,
                // and currentDoctorMsg keeps its old value.
                if (!HttpResultCallback.onNext(response.base.errCode, response.base.errMsg)) {
                    return
                }
                currentDoctorMsg = response.data
                bindData(response.data)
            }

            override fun onComplete() {}
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }
        }
        )
    }

    //状态变化
    private fun showAttentionStyle(b: Boolean) {
        if (b) {
            findViewById<TextView>(R.id.attentionBt).text = "已关注"
            findViewById<TextView>(R.id.attentionBt2).text = "已关注"
            findViewById<TextView>(R.id.attentionBt).setTextColor(ContextCompat.getColor(context, R.color.gray1))
            findViewById<TextView>(R.id.attentionBt).setBackgroundResource(R.drawable.buttom_style3_60)
            findViewById<TextView>(R.id.attentionBt2).setTextColor(ContextCompat.getColor(context, R.color.gray1))
            findViewById<TextView>(R.id.attentionBt2).setBackgroundResource(R.drawable.buttom_style3_60)
        } else {
            findViewById<TextView>(R.id.attentionBt).text = "关注"
            findViewById<TextView>(R.id.attentionBt2).text = "关注"
            findViewById<TextView>(R.id.attentionBt).setTextColor(ContextCompat.getColor(context, R.color.white))
            findViewById<TextView>(R.id.attentionBt).setBackgroundResource(R.drawable.buttom_style1_60)
            findViewById<TextView>(R.id.attentionBt2).setTextColor(ContextCompat.getColor(context, R.color.white))
            findViewById<TextView>(R.id.attentionBt2).setBackgroundResource(R.drawable.buttom_style1_60)
        }
    }

    companion object {
        //打开
        fun Start(activity: Context?, doctorId: Int) {
            val intent = Intent(activity, DoctorMainActivity::class.java)
            intent.putExtra("doctorId", doctorId)
            activity?.startActivity(intent)
        }
    }
}
