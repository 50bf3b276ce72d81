/*
 * Shows one hospital's detail page, whose id arrives as an Intent extra through the companion
 * Start method and is reused by every request and child screen. initView builds the translucent
 * header, the four-page fragment pager with its tab bar and the horizontal coupon strip; initData
 * then fires three independent requests (hospital info, usable coupons, follow status) whose
 * main-thread results fill those views in whatever order they return. initClick wires the buttons
 * and a collapse listener that cross-fades the header as the app bar scrolls. Event-bus messages
 * and onResume keep the follow state, coupons and unread-message badge current, and finish
 * detaches the app bar and pager listeners.
 */
package com.landelia.android.activity.hospital

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.landelia.android.R
import com.landelia.android.activity.address.LocationMapActivity
import com.landelia.android.activity.consultDiagnose.RegistrationInquiryActivity
import com.landelia.android.activity.hospital.adapter.HospitalRedPackAdapter
import com.landelia.android.activity.hospital.fragment.HospitalCaseFragment
import com.landelia.android.activity.hospital.fragment.HospitalDoctorFragment
import com.landelia.android.activity.hospital.fragment.HospitalHomeFragment
import com.landelia.android.activity.hospital.fragment.HospitalProjectFragment2
import com.landelia.android.activity.hospital.view.HospitalMainHeadTabBarView
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.activity.mainFragment.view.WrapContentHeightViewPager
import com.landelia.android.activity.me.manager.AttentionManager
import com.landelia.android.activity.message.ChatMainActivity
import com.landelia.android.activity.message.manager.UnreadMsgManager
import com.landelia.android.activity.message.model.MessageOfHospitalModel
import com.landelia.android.activity.store.dialog.DiscountsDialog
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.dialog.ShareDialog
import com.landelia.android.utils.AdvertisingUtils
import com.landelia.android.utils.AppBarStateChangeListener
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.ToastManager
import com.landelia.android.utils.UriSchemeManager
import com.landelia.android.view.CarouselViewManager
import com.landelia.android.view.PageAdapter
import com.google.android.material.appbar.AppBarLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tmall.ultraviewpager.UltraViewPager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.City
import wellalia.Coupon
import wellalia.Hospital

class HospitalMainActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    var hospitalHomeFragment: HospitalHomeFragment? = null
    var storeProjectFragment: HospitalProjectFragment2? = null
    var storeDoctorFragment: HospitalDoctorFragment? = null
    var hospitalCaseFragment: HospitalCaseFragment? = null

    var hospitalId = 0

    /**
     * Pager index to page fragment; the insertion order in initView fixes which page each tab
     * opens, and the map size doubles as page count and offscreen limit.
     */
    val map = HashMap<Int, Fragment?>()

    var appBarStateChangeListener: AppBarStateChangeListener? = null
    /**
     * Scroll distance, in pixels, over which the header fades fully; set to 300dp in initView and
     * used as the divisor in the offset listener.
     */
    var toolbarLayoutHeight = 0
    private var discountsDialog: DiscountsDialog? = null
    var hospitalRedPackAdapter: HospitalRedPackAdapter? = null
    /**
     * Last follow state reported by AttentionManager; the follow button sends its negation so a
     * tap toggles it.
     */
    var isAttention = false
    var expandedState = false     //展开状态
    var carouselViewManager: CarouselViewManager = CarouselViewManager()

    var hospitalMainHeadTabBarView: HospitalMainHeadTabBarView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is made translucent so content draws under it; initView then pushes the
        // toolbar down by the status bar height to keep it readable.
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_hospital_main)
    }

    override fun initView() {
        // Missing extra falls back to 0, which is then sent as the hospital id in every request.
        hospitalId = intent.getIntExtra("hospitalId", 0)

        //沉浸式
        val statusbarHeight = QMUIStatusBarHelper.getStatusbarHeight(context)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Top margin equal to the status bar height keeps the toolbar below the translucent status
        // bar.
        params.setMargins(0, statusbarHeight, 0, 0)
        findViewById<RelativeLayout>(R.id.toolBar).layoutParams = params

        // mutate() gives this view its own drawable state, so setting alpha 125 of 255 (about half
        // opaque) does not change other views sharing the same background resource.
        findViewById<LinearLayout>(R.id.videoCountView).background.mutate().alpha = 125
        findViewById<LinearLayout>(R.id.imageCountView).background.mutate().alpha = 125


        // The tab bar is created in code and appended to the layout; its callback is attached
        // later in initClick.
        hospitalMainHeadTabBarView = HospitalMainHeadTabBarView(context)
        hospitalMainHeadTabBarView?.initView()
        findViewById<LinearLayout>(R.id.linearLayout).addView(hospitalMainHeadTabBarView?.view)

        hospitalHomeFragment = HospitalHomeFragment()
        hospitalHomeFragment?.arguments?.putInt("hospitalId", hospitalId)
        hospitalCaseFragment = HospitalCaseFragment()
        hospitalCaseFragment?.arguments?.putInt("hospitalId", hospitalId)
        storeDoctorFragment = HospitalDoctorFragment()
        storeDoctorFragment?.arguments?.putInt("hospitalId", hospitalId)
        storeProjectFragment = HospitalProjectFragment2()
        storeProjectFragment?.arguments?.putInt("hospitalId", hospitalId)

        // Keys 0 to 3 are the pager positions; the tab bar uses positions 1 to 4, so initClick and
        // onPageSelected shift by one.
        map[0] = hospitalHomeFragment
        map[1] = storeProjectFragment
        map[2] = storeDoctorFragment
        map[3] = hospitalCaseFragment

        findViewById<WrapContentHeightViewPager>(R.id.viewPager).setNoScroll(false)
        // A limit equal to the page count (4) keeps every page alive, so switching tabs does not
        // rebuild fragments.
        findViewById<WrapContentHeightViewPager>(R.id.viewPager).offscreenPageLimit = map.size
        findViewById<WrapContentHeightViewPager>(R.id.viewPager).adapter =
            PageAdapter(supportFragmentManager, map.size, map)

        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.redPackRecyclerView).layoutManager = manager
        hospitalRedPackAdapter = HospitalRedPackAdapter(context)
        findViewById<RecyclerView>(R.id.redPackRecyclerView).adapter = hospitalRedPackAdapter

        // Converted to pixels for the current density, e.g. 900px at density 3.
        toolbarLayoutHeight = QMUIDisplayHelper.dpToPx(300)
    }

    override fun initData() {
        hospitalInfo()
        getCanCouponForUserId()
        getAttentionStatus()
    }

    /**
     * "updateRefresh" re-queries the login-dependent data; "UnreadMsgCountChange" is expected to
     * carry an Int, and the cast throws for any other payload.
     */
    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)

        if (messageEvent?.code == "updateRefresh") {
            getAttentionStatus()
            getCanCouponForUserId()
        } else if (messageEvent?.code == "UnreadMsgCountChange") {
            val unreadMsgCount = messageEvent?.data as Int
            showUnreadMsgCountView(unreadMsgCount)
        }
    }

    private fun showUnreadMsgCountView(unreadMsgCount: Int) {
        // Zero or negative hides the badge; e.g. 150 shows "99+", 7 shows "7".
        if (unreadMsgCount > 0) {
            findViewById<TextView>(R.id.unreadText1Text).visibility = View.VISIBLE
            //未读多条消息显示 99+
            val countText = if (unreadMsgCount > 99) "99+" else "${unreadMsgCount}"
            findViewById<TextView>(R.id.unreadText1Text).text = countText
        } else {
            findViewById<TextView>(R.id.unreadText1Text).visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Reads the total again each time the page returns to the foreground, alongside the
        // event-driven updates.
        showUnreadMsgCountView(UnreadMsgManager.getTotalUnreadCount())
    }

    fun getAttentionStatus() {
        // The callback stores the answer in isAttention before restyling, so the next follow tap
        // sends the opposite value.
        AttentionManager.isAttentionHospital(
            hospitalId.toString(),
            object : AttentionManager.AttentionManagerIsAttentionCallback {
                override fun onIsAttentionCallback(b: Boolean) {
                    isAttention = b
                    showAttentionStyle(b)
                }
            })
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        hospitalRedPackAdapter?.setHospitalRedPackAdapterCallback(object :
            HospitalRedPackAdapter.HospitalRedPackAdapterCallback {
            override fun onClickCallback(data: Coupon.CouponInfo) {
                // Coupons need a logged-in user; otherwise a warning toast shows and the login
                // screen opens.
                if (!UserTokenManager.isLogin()) {
                    ToastManager.imageToastWarn("需要登录")
                    LoginActivity.StartCanBack(activity)
                    return
                }
                // The dialog is built once and reused; its callback pushes the updated coupon list
                // back into the strip on this page.
                if (discountsDialog == null) {
                    discountsDialog = DiscountsDialog(activity)
                    discountsDialog?.init()
                    discountsDialog?.discountsDialogCallback = (object : DiscountsDialog.DiscountsDialogCallback {
                        override fun onUpdateRedList(
                            redList: List<Coupon.CouponInfo>
                        ) {
                            hospitalRedPackAdapter?.setData(redList)
                        }
                    })
                }
                // The hospital id is set again before every show so the dialog loads this
                // hospital's coupons.
                discountsDialog?.setDataList(hospitalId)
                discountsDialog?.show()
            }
        })

        findViewById<TextView>(R.id.attentionBt).setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                // Sends the inverse of the current state, then re-queries the status instead of
                // flipping it locally, so the buttons reflect what the server reports.
                AttentionManager.attentionForHospital(
                    !isAttention,
                    hospitalId.toString(),
                    object : AttentionManager.AttentionManagerAttentionCallback {
                        override fun onCallback(b: Boolean) {
                            getAttentionStatus()
                        }
                    })
            }

        })
        // The collapsed-header button just forwards to the main follow button, sharing its toggle
        // and double-tap guard.
        findViewById<TextView>(R.id.attentionBt2).setOnClickListener { findViewById<TextView>(R.id.attentionBt).performClick() }

        findViewById<LinearLayout>(R.id.videoCountView).setOnClickListener {
            // The second argument selects the resource type: 1 here for videos, 0 below for
            // images.
            HospitalResourceActivity.Start(activity, 1, hospitalId)
        }

        findViewById<LinearLayout>(R.id.imageCountView).setOnClickListener {
            HospitalResourceActivity.Start(activity, 0, hospitalId)
        }

        appBarStateChangeListener = object : AppBarStateChangeListener() {
            override fun onOffsetChangeds(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // Fraction of the fade distance scrolled, clamped to 1. Example: offset -450px
                // with a 900px distance gives 0.5, so the info block and the compact header are
                // each half visible.
                var percentage = Math.abs(verticalOffset.toFloat()) / toolbarLayoutHeight.toFloat()
                if (percentage >= 1) {
                    percentage = 1f
                }

                findViewById<LinearLayout>(R.id.hospitalMessageView).alpha = 1 - percentage
                findViewById<RelativeLayout>(R.id.hospitalHeadView).alpha = percentage

                // Above 0.5 the header background stays at half opacity; below it, it tracks the
                // scroll fraction.
                if (percentage > 0.5) {//此处的作用是大于0.5时背景不变
                    findViewById<View>(R.id.headBaseBgViewBg).alpha = 0.5f
                } else {//此处的作用是背景随折叠渐变
                    findViewById<View>(R.id.headBaseBgViewBg).alpha = percentage
                }
            }

            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
                // The compact follow button only responds while the app bar is fully collapsed.
                findViewById<TextView>(R.id.attentionBt2).isEnabled = (state == State.COLLAPSED)
            }
        }

        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(appBarStateChangeListener)
        findViewById<WrapContentHeightViewPager>(R.id.viewPager).addOnPageChangeListener(this)

        hospitalMainHeadTabBarView?.hospitalMainHeadTabBarViewCallback = (object :
            HospitalMainHeadTabBarView.HospitalMainHeadTabBarViewCallback {
            override fun onClickCallback(position: Int) {
                // Tab positions start at 1, so tab 1 shows pager page 0 (the home fragment).
                findViewById<WrapContentHeightViewPager>(R.id.viewPager).currentItem = position - 1
            }
        })
    }

    override fun onPageSelected(position: Int) {
        // Keeps the tab bar highlight in step with swipes, mapping page 0 back to tab 1.
        hospitalMainHeadTabBarView?.initBarStyle(position + 1)
    }

    private fun bindData(model: Hospital.HospitalInfo) {
        findViewById<TextView>(R.id.hospitalName).text = model.name
        findViewById<TextView>(R.id.hospitalName2).text = model.name
        findViewById<TextView>(R.id.gradeText).text = model.grade
        // Builds the subtitle with follower and service counts formatted by CommonUtils.
        findViewById<TextView>(R.id.hintText).text = " | 粉丝${CommonUtils.getCountStyle1(model.followersCount)} " + "| 服务人次 ${
            CommonUtils.getCountStyle1(
                model.serverNum
            )
        }"

        findViewById<TextView>(R.id.hospitalAddress).text = model.addr

        findViewById<TextView>(R.id.hospitalAddress).setOnClickListener {
            // Tapping the address opens the map screen with the hospital's name, address and
            // coordinate.
            LocationMapActivity.Start(context, model.name, model.addr, model.coordinate)
        }

        // The logo path is appended to the file server base URL; the same URL feeds both avatars
        // and the share dialog below.
        val fileUrl = HttpMethodManger.getFileUrl() + "/" + model.logoImg
        GlideLoadUtils.loadImage(fileUrl, findViewById<QMUIRadiusImageView>(R.id.hospitalPhoto))
        GlideLoadUtils.loadImage(fileUrl, findViewById<QMUIRadiusImageView>(R.id.doctorPhoto2))


        //轮播图  处理
        var topList = model.img.toString().split(",").filter { it.isNotBlank() }
        // A separate manager from the field one, which drives the advertising carousel below.
        val topManager = CarouselViewManager()
        topManager.setCarouselTopDataOfString(context, findViewById<UltraViewPager>(R.id.ultraViewPagerTop), topList)
        findViewById<TextView>(R.id.imageCount).text = topList.size.toString()

        // Only the video count is shown here; the videos open in HospitalResourceActivity.
        var videoList = model.mv.toString().split(",").filter { it.isNotBlank() }
        findViewById<TextView>(R.id.videoCount).text = videoList.size.toString()

        findViewById<LinearLayout>(R.id.bt2).setOnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            val intent = Intent(Intent.ACTION_DIAL)
            val data = Uri.parse("tel:" + model.contactWay)
            intent.data = data
            activity.startActivity(intent)
        }
        findViewById<ImageView>(R.id.callBts).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            val data = Uri.parse("tel:" + model.contactWay)
            intent.data = data
            activity.startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.msgBt).setOnClickListener {
            val msgModel = MessageOfHospitalModel()
            msgModel.hospitalId = hospitalId
            msgModel.hospitalName = model.name
            // The chat opens with the hospital name and its IM account from the hospital info.
            ChatMainActivity.Start(this, model.name, model.serverImAccid)
        }
        findViewById<LinearLayout>(R.id.bt1).setOnClickListener {
            RegistrationInquiryActivity.Start(activity, hospitalId.toString())
        }

        findViewById<ImageView>(R.id.rightBt).setOnClickListener {
            ShareDialog.Show(activity, model.name, model.addr, "https://www.baidu.com", fileUrl)
        }

        AdvertisingUtils.getData(3, object : AdvertisingUtils.AdvertisingUtilsCallback {
            override fun onGetConfig(queryAdTaskList: ArrayList<City.QueryAdTask>) {
                // The click callback is set before the data so taps on any ad item open its link
                // and report the click for that ad id.
                carouselViewManager.setCarouselViewManager1Callback(object : CarouselViewManager.CarouselViewManager1Callback {
                    override fun onItemClick(
                        index: Int,
                        model: APPConfigurationModel.Data
                    ) {
                        UriSchemeManager.checkUrl(context,model.link)
                        AdvertisingUtils.clickAd(model.adId)
                    }
                })
                carouselViewManager.setCarouselTopData(
                    context,
                    findViewById<UltraViewPager>(R.id.ultraViewPager),
                    queryAdTaskList,
                    true
                )
            }
        })
    }

    /**
     * Requests this hospital's details and binds them; the header stays empty until the answer
     * arrives.
     */
    private fun hospitalInfo() {
        val req = Hospital.GetHospitalInfoReq.newBuilder()
            .setHospitalId(hospitalId)
            .build()
        // The protobuf request is sent as raw bytes with an octet-stream content type.
        val body =
            RequestBody.create(
                MediaType.parse("application/octet-stream"),
                req.toByteArray()
            )
        // Network work runs on the IO scheduler and results are delivered on the main thread,
        // because onNext touches views directly.
        val observable = HttpMethodManger.getInstances().apiService.hospitalInfo(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        val listener = object : ResultCallbackListener<Hospital.GetHospitalInfoResp>() {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: Hospital.GetHospitalInfoResp) {
                // HttpResultCallback.onNext returns false for an error code in the response base,
                // and binding is then skipped.
                if (!HttpResultCallback.onNext(
                        t.base.errCode,
                        t.base.errMsg
                    )
                ) return

                // A failure while binding is printed and swallowed, leaving the header partly
                // filled.
                try {
                    bindData(t.data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onComplete() {

            }
        }
        HttpMethodManger.getInstances().start(observable, listener)
    }

    /**
     * Loads the coupons the current user can claim at this hospital; re-run after the
     * "updateRefresh" event.
     */
    private fun getCanCouponForUserId() {
        val req = Coupon.GetCanCouponForUserIdReq.newBuilder()
            .setHospitalId(hospitalId)
            .build()
        val body =
            RequestBody.create(
                MediaType.parse("application/octet-stream"),
                req.toByteArray()
            )
        val observable = HttpMethodManger.getInstances().apiService.getCanCouponForUserId(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        val listener = object : ResultCallbackListener<Coupon.GetCanCouponForUserIdResp>() {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: Coupon.GetCanCouponForUserIdResp) {
                if (!HttpResultCallback.onNext(
                        t.base.errCode,
                        t.base.errMsg
                    )
                ) return

                // The strip is hidden when no coupons come back, and the adapter gets the list
                // either way so stale items are replaced.
                if (t.dataList.size > 0) {
                    findViewById<RecyclerView>(R.id.redPackRecyclerView).visibility =
                        View.VISIBLE
                } else {
                    findViewById<RecyclerView>(R.id.redPackRecyclerView).visibility =
                        View.GONE
                }
                hospitalRedPackAdapter?.setData(t.dataList)
            }

            override fun onComplete() {

            }
        }
        HttpMethodManger.getInstances().start(observable, listener)
    }

    /**
     * Both follow buttons always get identical text and styling: gray on the followed style when
     * true, white on the unfollowed style when false.
     */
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

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    /**
     * Listeners are removed after super.finish(); the try block keeps a lookup failure here from
     * breaking the exit.
     */
    override fun finish() {
        super.finish()

        try {
            if (appBarStateChangeListener != null) {
                findViewById<AppBarLayout>(R.id.appBarLayout).removeOnOffsetChangedListener(
                    appBarStateChangeListener
                )
                appBarStateChangeListener = null
            }
            findViewById<WrapContentHeightViewPager>(R.id.viewPager).removeOnPageChangeListener(
                this
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * The extra key must match the one read in initView; a null context skips startActivity
         * through the safe call.
         */
        fun Start(activity: Context?, hospitalId: Int) {
            val intent = Intent(activity, HospitalMainActivity::class.java)
            intent.putExtra("hospitalId", hospitalId)
            activity?.startActivity(intent)
        }
    }
}
