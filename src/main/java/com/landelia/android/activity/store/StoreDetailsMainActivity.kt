/*
 * Shows the detail page for one store item of type 1, 2 or 3, followed by a two-column staggered
 * list of related items that is loaded page by page. initView reads the projectId and projectType
 * extras and builds the list. initData adds the header view that matches projectType and asks it
 * to load projectId. initClick wires the buttons and the header's callbacks. When a header reports
 * its loaded model through onShowBottomStyle, the activity stores it, refreshes the favorite icon,
 * resets paging, requests related items and builds the bottom price and buy bar, while a running
 * scrollY drives the tab highlight, tab jumps and toolbar fade.
 */
package com.landelia.android.activity.store

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.RegistrationInquiryActivity
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.activity.mainFragment.adapter.StoreProjectItemAdapter
import com.landelia.android.activity.message.ChatMainActivity
import com.landelia.android.activity.message.manager.UnreadMsgManager
import com.landelia.android.activity.message.model.MessageOfProjectModel
import com.landelia.android.activity.order.OrderConfirmActivity
import com.landelia.android.activity.store.dialog.ConsultDoctorDialog
import com.landelia.android.activity.store.dialog.StoreSkuDialog
import com.landelia.android.activity.store.view.storeDetailsView.StoreDetailsHeadTabBarView
import com.landelia.android.activity.store.view.storeDetailsView.StoreDetailsHeadView1
import com.landelia.android.activity.store.view.storeDetailsView.StoreDetailsHeadView2
import com.landelia.android.activity.store.view.storeDetailsView.StoreDetailsHeadView3
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.dialog.ShareDialog
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GridSpacingItemDecorationFalls
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_store_details_main.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Collect
import wellalia.Project

/**
 * Holds state shared across callbacks: the header views and models for the three types, the paging
 * cursor for related items, the favorite flag and the accumulated scroll offset.
 */
@Deprecated("过期")
class StoreDetailsMainActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {
    /**
     * initData creates at most one of these headers, the one matching projectType, so the others
     * stay null and every use goes through a safe call.
     */
    var storeDetailsHeadView1: StoreDetailsHeadView1? = null
    var storeDetailsHeadView2: StoreDetailsHeadView2? = null
    var storeDetailsHeadView3: StoreDetailsHeadView3? = null
    var storeDetailsHeadTabBarView:StoreDetailsHeadTabBarView? = null
    /**
     * Set by the matching header's onShowBottomStyle and null until then, so share, consult and
     * buy taps before the header has loaded find no model to use.
     */
    private var currentModel1: Project.AppProjectDetails? = null
    private var currentModel2: Project.AppProjectCustomDetails? = null
    private var currentModel3: Project.AppCombinationBaseDetails? = null
    /**
     * Read from the intent in initView. A value of 0 or anything other than 1, 2 or 3 adds no
     * header in initData, so no model is ever reported.
     */
    var projectType: Int = 0
    /**
     * Starts as the intent extra. Headers 1 and 2 replace it with the reported model's itemId, so
     * favorite and related-item requests follow the item currently shown.
     */
    var projectId: Int = 0
    /**
     * Set from iscollect and flipped after each successful addOrcancel. It decides whether the
     * next tap sends 1 or -1.
     */
    var isAttention: Boolean = false
    /**
     * Both dialogs are created on first use and then reused.
     */
    var storeSkuDialog: StoreSkuDialog? = null
    private var consultDoctorDialog: ConsultDoctorDialog? = null
    var storeProjectItemAdapter :StoreProjectItemAdapter? = null
    /**
     * Rebuilt on every onShowBottomStyle: one kindId for types 1 and 2, and every project's kindId
     * for a type 3 bundle.
     */
    val kindIds: ArrayList<Int> = ArrayList()//列表 类别
    /**
     * The value 1 means the next response replaces the list. It is reset to 1 for each new model
     * and advances only after a successful page.
     */
    var pageIndex: Int = 1 //列表 参数

    /**
     * Height of the top bar, measured after layout in initView. It is 0 until then, so earlier
     * section offsets are not reduced by it.
     */
    var headViewHeight = 0
    /**
     * Running sum of the dy values seen in onScrolled, not read back from the RecyclerView. It is
     * only accurate while every scroll passes through that listener.
     */
    var scrollY = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the status bar translucent with dark icons before init inflates the layout.
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_store_details_main)
    }

    override fun initView() {
        // Missing extras default to 0.
        projectId = intent.getIntExtra("projectId", 0)
        projectType = intent.getIntExtra("projectType", 0)
        // The height is still 0 before the first layout pass, so it is read in a posted runnable.
        topRelativeLayout.post {
            headViewHeight = topRelativeLayout.height
        }
        storeDetailsHeadTabBarView = StoreDetailsHeadTabBarView(context)
        storeDetailsHeadTabBarView?.initView()
        tabBarView.addView(storeDetailsHeadTabBarView?.getView())

        // Pull-to-refresh is off; further pages come only through load-more and onLoadMore.
        smartRefreshLayout?.setEnableRefresh(false)
        smartRefreshLayout?.setOnRefreshListener(this)
        smartRefreshLayout?.setOnLoadMoreListener(this)

        // staggeredGridLayoutManager is a property initialized when the activity is constructed,
        // so it already exists here even though it is declared further down.
        recyclerView.layoutManager = staggeredGridLayoutManager
        recyclerView.isFocusableInTouchMode = false
        // 16 dp is converted to pixels for the two-column spacing decoration.
        val spacingInPixels: Int = QMUIDisplayHelper.dp2px(activity, 16)
        val grid = GridSpacingItemDecorationFalls(spacingInPixels,2)
        recyclerView.addItemDecoration(grid)
        storeProjectItemAdapter = StoreProjectItemAdapter(context)
        recyclerView.adapter = storeProjectItemAdapter
    }

    override fun initData() {
        // Each branch creates the header for its type, adds it as the list's header row and starts
        // loading projectId. The custom hint is visible only for type 2.
        when (projectType) {
            1 -> {   //项目
                storeDetailsHeadView1 = StoreDetailsHeadView1(activity)
                storeDetailsHeadView1?.init()
                recyclerView.addHeaderView(storeDetailsHeadView1?.view)
                storeDetailsHeadView1?.setData(projectId)
                customHintView.visibility = View.GONE

            }
            2 -> {   //私人订制
                storeDetailsHeadView2 = StoreDetailsHeadView2(activity)
                storeDetailsHeadView2?.init()
                recyclerView.addHeaderView(storeDetailsHeadView2?.view)
                storeDetailsHeadView2?.setData(projectId)
                customHintView.visibility = View.VISIBLE
            }
            3->{//套餐
                storeDetailsHeadView3 = StoreDetailsHeadView3(activity)
                storeDetailsHeadView3?.init()
                recyclerView.addHeaderView(storeDetailsHeadView3?.view)
                storeDetailsHeadView3?.setData(projectId)
                customHintView.visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so the badges catch up with counts that changed while the page was
        // hidden.
        showUnreadMsgCountView(UnreadMsgManager.getTotalUnreadCount())
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        // updateRefresh re-queries the favorite state for the current projectId.
        // UnreadMsgCountChange expects data to be an Int, and the cast throws for anything else.
        when (messageEvent?.code) {
            "updateRefresh"->{
                iscollect(projectId)
            }
            "UnreadMsgCountChange"->{
                val unReadCount = messageEvent.data as Int
                showUnreadMsgCountView(unReadCount)
            }
        }
    }
    /**
     * Both badges always show the same text. Counts above 99 are capped, so 150 shows as 99+, and
     * 0 or below hides both badges.
     */
    private fun showUnreadMsgCountView(unReadCount:Int){
        if(unReadCount>0) {
            unreadText1Text.visibility = View.VISIBLE
            unreadText2Text.visibility = View.VISIBLE
            val showUnReadNum = if(unReadCount>99) "99+"  else unReadCount.toString()
            unreadText1Text.text = showUnReadNum
            unreadText2Text.text = showUnReadNum
        }else{
            unreadText1Text.visibility = View.GONE
            unreadText2Text.visibility = View.GONE
        }
    }

    /**
     * The dialog and its callback are built only once, and later calls just push the new model.
     * Choosing another SKU in the dialog reloads header 1 with that itemId, which comes back
     * through onShowBottomStyle as a new currentModel1.
     */
    private fun showSkuDialog(model1: Project.AppProjectDetails){
        if(storeSkuDialog==null) {
            storeSkuDialog = StoreSkuDialog(activity)
            storeSkuDialog?.storeSkuDialogCallback = (object : StoreSkuDialog.StoreSkuDialogCallback {
                override fun onClickCallback() {}
                override fun onRefreshData(itemId:Int) {
                    storeDetailsHeadView1?.setData(itemId)
                }
            })
            storeSkuDialog?.init()
        }
        storeSkuDialog?.setData(model1)
        storeSkuDialog?.show()
    }
    /**
     * Switches between a single buy button and a two-button bar. Listeners are set again on each
     * call and replace earlier ones. Buying opens the SKU dialog for type 1 and order confirmation
     * for type 3; type 2 does nothing here.
     */
    private fun setHaveDoctorLineViewStyle(haveDoctor:Boolean){
        if( !haveDoctor){// 不存在面诊类型医生
            buyBt1.visibility = View.VISIBLE
            buyView2.visibility = View.GONE
            buyBt1.setOnClickListener {
                if(projectType == 1) {
                    currentModel1?.let {
                        showSkuDialog(it)
                    }
                }
                if(projectType == 3) {
                    OrderConfirmActivity.StartForSetMeal(context,currentModel3)
                }
            }
        }else{// 存在面诊类型医生
            buyBt1.visibility = View.GONE
            buyView2.visibility = View.VISIBLE
            // Shows the current model's doctor list, or an empty list when the model or the list
            // is null.
            bottomBtLeft.setOnClickListener {
                if(consultDoctorDialog==null){
                    consultDoctorDialog = ConsultDoctorDialog(activity)
                    consultDoctorDialog?.init()
                }
                when (projectType) {
                    1 -> {
                        consultDoctorDialog?.show(currentModel1?.sku?.faceDiagnoseDoctorListInfoList?: ArrayList())
                    }
                    2 -> {
                        consultDoctorDialog?.show(currentModel2?.sku?.faceDiagnoseDoctorListInfoList?: ArrayList())
                    }
                    3 -> {
                        consultDoctorDialog?.show(currentModel3?.faceDiagnoseDoctorListInfoList?: ArrayList())
                    }
                }

            }
            bottomBtRight.setOnClickListener {
                if(projectType == 1) {
                    currentModel1?.let {
                        showSkuDialog(it)
                    }
                }
                if(projectType == 3) {
                    OrderConfirmActivity.StartForSetMeal(context,currentModel3)
                }
            }
        }
    }
    override fun initClick() {

        back1.setOnClickListener {
            finish()
        }
        back2.setOnClickListener {
            finish()
        }
        // Builds the share title, price text and picture from whichever models are set, and the
        // later block wins if more than one is set. Picture paths are comma-separated and only the
        // first entry is used, so a,b gives a. Nothing is shared while the title is empty, which
        // is the case before any model has loaded.
        rightBt1.setOnClickListener {
            var title = ""
            var kindName = ""
            var picture = ""
            if(currentModel1!=null){
                title = "【${currentModel1?.kindName}】${currentModel1?.itemName}"
                kindName = CommonUtils.getPriceStyle2(currentModel1?.minPrice.toString()).toString()
                val picturePath = currentModel1?.itemPicturePath.toString()
                if(!TextUtils.isEmpty(picturePath)){
                    val pictures = picturePath.split(",")
                    picture = pictures[0]
                }
            }
            if(currentModel2 !=null){
                title = "【${currentModel2?.kindName}】${currentModel2?.itemName}"
                // Custom items show a price range: the formatted min and max joined by a hyphen.
                kindName = "${CommonUtils.getPriceStyle2(currentModel2?.minPrice).toString()}-${CommonUtils.getPriceStyle2(currentModel2?.maxPrice).toString()}"
                val picturePath = currentModel2?.itemPicturePath.toString()
                if(!TextUtils.isEmpty(picturePath)){
                    val pictures = picturePath.split(",")
                    picture = pictures[0]
                }
            }
            if(currentModel3 != null){
                title = "【套餐】${currentModel3?.combinationName}"
                kindName = CommonUtils.getPriceStyle2(currentModel3?.combinationPrice.toString()).toString()
                val picturePath = currentModel3?.combinationPicturePath.toString()
                if(!TextUtils.isEmpty(picturePath)){
                    val pictures = picturePath.split(",")
                    picture = pictures[0]
                }
            }
            if(!TextUtils.isEmpty(title)) {
                ShareDialog.Show(activity, title, "我在示例商城发现了一个变美的项目，赶快来看看吧", "https://www.baidu.com", "${HttpMethodManger.getFileUrl()}/$picture")
            }
        }
        // The second share button reuses the first button's handler.
        rightBt.setOnClickListener {
            rightBt1.performClick()
        }

        collectBt.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                // Favoriting needs a logged-in user; otherwise a warning toast appears and login
                // opens instead.
                if (!UserTokenManager.isLogin()) {
                    ToastManager.imageToastWarn("需要登录")
                    LoginActivity.StartCanBack(activity)
                    return
                }
                // An item that is already a favorite sends -1 to cancel; otherwise 1 is sent to
                // add it.
                addOrcancel(projectId,if(isAttention) -1 else 1)
            }
        })

        // Fills a project card for chat from the model that matches projectType, using only the
        // first picture, and opens the hospital's chat account. Chat opens only when serverImAccid
        // is not empty.
        consultBt.setOnClickListener {
            val messageOfProjectModel = MessageOfProjectModel()
            messageOfProjectModel.type = 1
            var serverImAccid = ""
            when (projectType) {
                1 -> {
                    var picturePath = currentModel1?.itemPicturePath.toString()
                    if(!TextUtils.isEmpty(picturePath)){
                        picturePath = picturePath.split(",")[0]
                        messageOfProjectModel.itemPicturePath = picturePath
                    }
                    messageOfProjectModel.price = currentModel1?.minPrice.toString()
                    messageOfProjectModel.itemName = currentModel1?.itemName.toString()
                    messageOfProjectModel.itemType = 1
                    messageOfProjectModel.kindName = currentModel1?.kindName.toString()
                    messageOfProjectModel.hospitalName = currentModel1?.sku?.hospitalInfo?.hName.toString()
                    messageOfProjectModel.itemId = currentModel1?.itemId?:0
                    serverImAccid= currentModel1?.sku?.hospitalInfo?.serverImAccid.toString()
                }
                2 -> {
                    var picturePath = currentModel2?.itemPicturePath.toString()
                    if(!TextUtils.isEmpty(picturePath)){
                        picturePath = picturePath.split(",")[0]
                        messageOfProjectModel.itemPicturePath = picturePath
                    }
                    messageOfProjectModel.price = currentModel2?.minPrice.toString()
                    messageOfProjectModel.itemName = currentModel2?.itemName.toString()
                    messageOfProjectModel.itemType = 2
                    messageOfProjectModel.kindName = currentModel2?.kindName.toString()
                    messageOfProjectModel.hospitalName = currentModel2?.sku?.hospitalInfo?.hName.toString()
                    messageOfProjectModel.itemId = currentModel2?.itemId?:0
                    serverImAccid= currentModel2?.sku?.hospitalInfo?.serverImAccid.toString()

                }
                3 -> {
                    var picturePath = currentModel3?.combinationPicturePath.toString()
                    if(!TextUtils.isEmpty(picturePath)){
                        picturePath = picturePath.split(",")[0]
                        messageOfProjectModel.itemPicturePath = picturePath
                    }
                    messageOfProjectModel.price = currentModel3?.combinationPrice.toString()
                    messageOfProjectModel.itemName = currentModel3?.combinationName.toString()
                    messageOfProjectModel.itemType = 3
                    // Bundles use a fixed kind label instead of a model field.
                    messageOfProjectModel.kindName = "套餐"
                    messageOfProjectModel.hospitalName = currentModel3?.hospitalInfo?.hName.toString()
                    messageOfProjectModel.itemId = currentModel3?.id?:0
                    serverImAccid= currentModel3?.hospitalInfo?.serverImAccid.toString()

                }
            }
            if(!TextUtils.isEmpty(serverImAccid)){
                ChatMainActivity.StartForProject(this,serverImAccid,messageOfProjectModel.hospitalName,messageOfProjectModel)
            }
        }
        //相关点击回调
        storeDetailsHeadView1?.storeDetailsHeadViewCallback = (object :StoreDetailsHeadView1.StoreDetailsHeadView1Callback{
            // These callbacks attach only if initData has already created header 1; otherwise the
            // safe call skips them. The header's message button reuses the consult handler.
            override fun onMessageBt() {
                consultBt.performClick()
            }

            // Runs when header 1 reports a loaded SKU. The model becomes current and projectId
            // follows its itemId. Favorite state and related items reload from page 1, filtered by
            // its kindId, and the bottom bar is rebuilt.
            override fun onShowBottomStyle(model: Project.AppProjectDetails) {
                currentModel1 = model
                projectId = currentModel1?.itemId?:0
                iscollect(projectId)
                pageIndex = 1
                kindIds.clear()
                kindIds.add(model.kindId)
                projectDetailsGetItemList()
                bottomView.visibility = View.VISIBLE
                // A doctor line counts as present when any entry has status 1, 2 or 3. The loop
                // stops at the first match.
                var haveDoctor = false
                for(it1 in model.sku.faceDiagnoseDoctorListInfoList){
                    if(it1.status == "1"||it1.status == "3"||it1.status == "2"){
                        haveDoctor = true
                        break
                    }
                }
                // payType 0 shows one full price; 1 shows a deposit plus a pay-at-hospital
                // remainder. Any other value leaves the price bar and buy buttons as they were.
                when (model.sku.payType) {
                    0 -> {//全款
                        priceText2.visibility = View.GONE
                        priceText1Title.text = "全款"
                        priceText1.text = CommonUtils.getPriceStyle1(model.minPrice)

                        setHaveDoctorLineViewStyle(haveDoctor)


                    }
                    1 -> {//预付金

                        // The deposit comes from minPrice through getPriceInt, multiplied by the
                        // hospital's smokePercent and passed through advanceDivide. The second
                        // line formats remainDivide of sourPrice minus showPrice.
                        val smokePercent = model.sku.hospitalInfo.smokePercent
                        val sourPrice = CommonUtils.getPriceInt(model.minPrice)
                        val showPrice = CommonUtils.advanceDivide(sourPrice*smokePercent)
                        priceText2.visibility = View.VISIBLE
                        priceText1Title.text = "预付金"
                        priceText1.text = CommonUtils.getPriceStyle1(CommonUtils.getPriceStr(CommonUtils.advanceDivide(showPrice)))
                        priceText2.text = "到院再付：" +
                                "${CommonUtils.getPriceStyle1(CommonUtils.getPriceStr(CommonUtils.remainDivide(sourPrice-showPrice)))}"
                        setHaveDoctorLineViewStyle(haveDoctor)

                    }
                }
                // The SKU dialog is only refreshed while it is showing.
                if(storeSkuDialog!=null&&storeSkuDialog?.dialog?.isShowing == true){
                    storeSkuDialog?.setData(model)
                }
            }

            override fun onBackToTop() {

            }
        })
        storeDetailsHeadView2?.storeDetailsHeadViewCallback = (object :StoreDetailsHeadView2.StoreDetailsHeadView1Callback{
            override fun onMessageBt() {
                consultBt.performClick()
            }

            // Same reload steps as header 1. The bar hides the subscribe view and the second price
            // line, and its single button always opens registration for the model's hospital. Its
            // label depends on whether any doctor entry has status 1, 2 or 3.
            override fun onShowBottomStyle(model: Project.AppProjectCustomDetails) {
                currentModel2 = model
                projectId = currentModel2?.itemId?:0
                iscollect(projectId)
                pageIndex = 1
                kindIds.clear()
                kindIds.add(model.kindId)
                projectDetailsGetItemList()
                subscribeView.visibility = View.GONE
                priceText2.visibility = View.GONE
                var status = false
                for(it in model.sku.faceDiagnoseDoctorListInfoList){
                    if(it.status == "1"||it.status == "3"||it.status == "2"){
                        status = true
                        break
                    }
                }
                buyBt1.visibility = View.VISIBLE
                if(status){
                    buyBt1.text = "在线面诊"
                    tipsImg2.visibility = View.VISIBLE
                }else{
                    buyBt1.text = "挂号问诊"
                    tipsImg2.visibility = View.GONE
                }
                buyBt1.setOnClickListener {
                    RegistrationInquiryActivity.Start(activity,model.hospitalId.toString())
                }
            }

            override fun onBackToTop() {
            }


        })
        storeDetailsHeadView3?.storeDetailsHeadViewCallback = (object :StoreDetailsHeadView3.StoreDetailsHeadView1Callback{
            override fun onMessageBt() {
                consultBt.performClick()
            }
            // projectId is not replaced here, so bundle favorites keep the id from the intent.
            // kindIds gathers every project's kindId, so related items cover all of them.
            override fun onShowBottomStyle(model: Project.AppCombinationBaseDetails) {
                currentModel3 = model
                iscollect(projectId)
                pageIndex = 1
                kindIds.clear()
                for(i in model.projectListList) {
                    kindIds.add(i.kindId)
                }
                projectDetailsGetItemList()
                bottomView.visibility = View.VISIBLE
                var haveDoctor = false
                for(it1 in model.faceDiagnoseDoctorListInfoList){
                    if(it1.status == "1"||it1.status == "3"||it1.status == "2"){
                        haveDoctor = true
                        break
                    }
                }
                when (model.payType) {
                    0 -> {//全款
                        priceText2.visibility = View.GONE
                        priceText1Title.text = "全款"
                        priceText1.text = CommonUtils.getPriceStyle1(model.combinationPrice)
                        setHaveDoctorLineViewStyle(haveDoctor)

                    }
                    1 -> {//预付金

                        // Same deposit split as type 1, based on combinationPrice and the bundle's
                        // hospital smokePercent.
                        val smokePercent = model.hospitalInfo.smokePercent
                        val sourPrice = CommonUtils.getPriceInt(model.combinationPrice)
                        val showPrice = CommonUtils.advanceDivide(sourPrice*smokePercent)
                        priceText2.visibility = View.VISIBLE
                        priceText1Title.text = "预付金"
                        priceText1.text = CommonUtils.getPriceStyle1(CommonUtils.getPriceStr(CommonUtils.advanceDivide(showPrice)))
                        priceText2.text = "到院再付：" +
                                "${CommonUtils.getPriceStyle1(CommonUtils.getPriceStr(CommonUtils.remainDivide(sourPrice-showPrice)))}"
                        setHaveDoctorLineViewStyle(haveDoctor)
                    }
                }
            }

            override fun onBackToTop() {
            }
        })
        storeDetailsHeadTabBarView?.setStoreDetailsHeadTabBarViewCallback(object :StoreDetailsHeadTabBarView.StoreDetailsHeadTabBarViewCallback{
            // Scrolls to the section for tab pos by the section start minus scrollY, where h1 is
            // the first view's height minus the top bar. Example: view heights 600 and 400 with a
            // 100 px bar give h1 500 and h2 400, so at scrollY 200 tab 3 scrolls by 500 + 400 -
            // 200 = 700. Tab 1 goes straight to position 0.
            override fun onClickCallback(pos: Int) {

                var h1 = 0
                var h2 = 0
                var h3 = 0

                when(projectType){
                    1->{
                        h1 = (storeDetailsHeadView1?.view1Height?:0) - headViewHeight //减去标题栏的高度
                        h2 = storeDetailsHeadView1?.view2Height?:0
                        h3 = storeDetailsHeadView1?.view3Height?:0
                    }
                    2->{
                        h1 = (storeDetailsHeadView2?.view1Height?:0) - headViewHeight //减去标题栏的高度
                        h2 = storeDetailsHeadView2?.view2Height?:0
                        h3 = storeDetailsHeadView2?.view3Height?:0
                    }
                    3->{
                        h1 = (storeDetailsHeadView3?.view1Height?:0) - headViewHeight //减去标题栏的高度
                        h2 = storeDetailsHeadView3?.view2Height?:0
                        h3 = storeDetailsHeadView3?.view3Height?:0
                    }
                }
                 when (pos) {
                     1 ->{
                         recyclerView.smoothScrollToPosition(0)
                     }
                     2 ->{
                         val needScrollSize = h1 - scrollY
                         recyclerView.smoothScrollBy(0,needScrollSize)
                     }
                     3 ->{
                         val needScrollSize = h1 + h2 - scrollY
                         recyclerView.smoothScrollBy(0,needScrollSize)
                     }
                     4 ->{
                         val needScrollSize = h1 + h2 + h3 - scrollY
                         recyclerView.smoothScrollBy(0,needScrollSize)
                     }
                 }

            }
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            // Picks the tab highlight from section heights that are each reduced by the top bar
            // height. Example: a 100 px bar and heights 600, 400 and 500 give 500, 300 and 400.
            // scrollY 650 falls in 500 until 800, so tab 2 is highlighted; 1300 or more, or a
            // negative sum, lands on tab 4.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollY += dy
                var h1 = 0
                var h2 = 0
                var h3 = 0
                when(projectType){
                    1->{
                        h1 = (storeDetailsHeadView1?.view1Height?:0) - headViewHeight //减去标题栏的高度
                        h2 = (storeDetailsHeadView1?.view2Height?:0) - headViewHeight
                        h3 = (storeDetailsHeadView1?.view3Height?:0) - headViewHeight
                    }
                    2->{
                        h1 = (storeDetailsHeadView2?.view1Height?:0) - headViewHeight //减去标题栏的高度
                        h2 = (storeDetailsHeadView2?.view2Height?:0) - headViewHeight
                        h3 = (storeDetailsHeadView2?.view3Height?:0) - headViewHeight
                    }
                    3->{
                        h1 = (storeDetailsHeadView3?.view1Height?:0) - headViewHeight //减去标题栏的高度
                        h2 = (storeDetailsHeadView3?.view2Height?:0) - headViewHeight
                        h3 = (storeDetailsHeadView3?.view3Height?:0) - headViewHeight
                    }
                }
                if(scrollY in 0 until h1){
                    storeDetailsHeadTabBarView?.initBarStyle(1)
                }else if(scrollY >= h1 && scrollY < (h2+h1)){
                    storeDetailsHeadTabBarView?.initBarStyle(2)
                }else if(scrollY >= (h2+h1) && scrollY < (h3+h2+h1)){
                    storeDetailsHeadTabBarView?.initBarStyle(3)
                }else{
                    storeDetailsHeadTabBarView?.initBarStyle(4)
                }
                // Below 200 px the first toolbar background fades out; scrollY 100 gives fraction
                // 0.5 and alpha 0.5.
                if(scrollY < 200){
                    toolbarBgView2.alpha = 0.0f
                    toolbarBgView2.visibility = View.GONE
                    topView.alpha = 0.0f
                    var fraction = scrollY / 200f
                    if(fraction>1){
                        fraction = 1.0f
                    }
                    toolbarBgView1.alpha = 1-fraction
                }
                // Between 200 and 400 px, the second toolbar background and topView fade in. For
                // example, scrollY = 300 gives alpha 0.5.
                if(scrollY >= 200 && scrollY < 400){
                    toolbarBgView1.alpha = 0.0f
                    var fraction = (scrollY-200) / 200f
                    if(fraction>1){
                        fraction = 1.0f
                    }
                    toolbarBgView2.alpha = fraction
                    toolbarBgView2.visibility = View.VISIBLE

                    topView.alpha = fraction

                    LogUtils.e("scrolly",fraction.toString())
                }
                // From 400 px on, both fades are complete.
                if(scrollY >= 400){
                    toolbarBgView1.alpha = 0.0f
                    toolbarBgView2.alpha = 1.0f
                    toolbarBgView2.visibility = View.VISIBLE


                    topView.alpha = 1.0f
                }
                // At the top, or when the running sum drops below 0, the starting toolbar state is
                // restored. This check runs last, so it overrides the first block.
                if(scrollY <= 0){
                    toolbarBgView1.alpha = 1.0f
                    toolbarBgView2.alpha = 0.0f
                    toolbarBgView2.visibility = View.GONE
                    topView.alpha = 0.0f
                }

            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            }
        })
    }
    val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

    /**
     * Pull-to-refresh is disabled in initView, so this only closes the indicator.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshLayout.finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        projectDetailsGetItemList()
    }
    /**
     * Builds a protobuf request for page pageIndex, sized by MyApplication.pageSize, for projectId
     * of projectType and the current kindIds, and posts its bytes as octet-stream. Page 1 replaces
     * the adapter data and later pages append to it.
     */
    private fun projectDetailsGetItemList() {
        val req = Project.ProjectDetailsGetItemListReq.newBuilder().setPage(pageIndex).setIdType(projectType)
                .setId(projectId)
                .setSize(MyApplication.pageSize)
                .addAllKindIds(kindIds)
        val content: RequestBody = RequestBody.create(
                MediaType.parse("application/octet-stream"),
                req.build().toByteArray()
        )
        val resultCallbackListener: ResultCallbackListener<Project.ProjectDetailsGetItemListResp> =
                object : ResultCallbackListener<Project.ProjectDetailsGetItemListResp>() {
                    override fun onSubscribe(d: Disposable) {
                    }

                    // Closes both indicators on failure so load-more can be tried again with the
                    // same pageIndex.
                    override fun onError(e: Throwable) {
                        smartRefreshLayout?.finishRefresh()
                        smartRefreshLayout?.finishLoadMore()
                        HttpResultCallback.onError(e)
                    }

                    override fun onComplete() {
                        loadingDialog?.dismiss()
                    }

                    override fun onNext(t: Project.ProjectDetailsGetItemListResp) {
                        // A failing result code also closes both indicators and leaves pageIndex
                        // unchanged.
                        if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                            smartRefreshLayout?.finishRefresh()
                            smartRefreshLayout?.finishLoadMore()
                            return
                        }
                        try {
                            if (pageIndex == 1) {
                                storeProjectItemAdapter?.setData(t.dataList)
                            } else {
                                storeProjectItemAdapter?.addData(t.dataList)
                            }
                            CommonRefreshDataMake.refreshData(smartRefreshLayout, null, t.dataList, pageIndex)


                            // Advances only after the data was applied, so the next load-more asks
                            // for the following page.
                            pageIndex++

                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                }
        // The request runs on the io scheduler and results come back on the main thread, so the
        // listener can update views.
        val observable: Observable<Project.ProjectDetailsGetItemListResp> = HttpMethodManger
                .getInstances().getApiService()
                .ProjectDetailsGetItemList(content)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, resultCallbackListener)
    }
    /**
     * Adds a favorite with collectNum 1 or removes it with -1. type maps projectType 2 to 1 and
     * keeps 1 and 3 unchanged, the same mapping iscollect uses.
     */
    private fun addOrcancel(objectId:Int,collectNum:Int) {
        val type = if(projectType == 2) 1 else projectType
        val req = Collect.AddOrCancelCollectReq.newBuilder().setType(type).setObjectId(objectId).setCollectNum(collectNum)
        val content: RequestBody = RequestBody.create(
                MediaType.parse("application/octet-stream"),
                req.build().toByteArray()
        )
        val resultCallbackListener: ResultCallbackListener<Collect.AddOrCancelCollectResp> =
                object : ResultCallbackListener<Collect.AddOrCancelCollectResp>() {
                    // Only this request shows the loading dialog. It is dismissed on error, on a
                    // failing result code or on completion.
                    override fun onSubscribe(d: Disposable) {
                        loadingDialog?.show()
                    }

                    override fun onError(e: Throwable) {
                        HttpResultCallback.onError(e)
                        loadingDialog?.dismiss()
                    }

                    override fun onComplete() {
                        loadingDialog.dismiss()
                    }

                    override fun onNext(t: Collect.AddOrCancelCollectResp) {
                        if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                            loadingDialog.dismiss()
                            return
                        }
                        // The flag is flipped locally, not read from the response, so it only
                        // matches the server if it was correct before the request. The success
                        // toast appears only when adding.
                        isAttention = !isAttention
                        if(collectNum == 1) {
                            ToastManager.imageToastSuccess("已收藏")
                            collectBt.setImageResource(R.mipmap.collect_icon2)
                        }else{
                            collectBt.setImageResource(R.mipmap.collect_icon1)
                        }
                    }
                }
        val observable: Observable<Collect.AddOrCancelCollectResp> = HttpMethodManger
                .getInstances().getApiService()
                .addorcancel(content)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, resultCallbackListener)
    }
    /**
     * Looks up whether objectId is a favorite and is skipped entirely when logged out, so the icon
     * keeps its image. Errors and failing result codes leave isAttention unchanged.
     */
    private fun iscollect(objectId:Int) {
        if(!UserTokenManager.isLogin()) return
        val type = if(projectType == 2) 1 else projectType

        val req = Collect.IsCollectReq.newBuilder().setType(type).setObjectId(objectId)
        val content: RequestBody = RequestBody.create(
                MediaType.parse("application/octet-stream"),
                req.build().toByteArray()
        )
        val resultCallbackListener: ResultCallbackListener<Collect.IsCollectResp> =
                object : ResultCallbackListener<Collect.IsCollectResp>() {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        HttpResultCallback.onError(e)
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(t: Collect.IsCollectResp) {
                        if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                            return
                        }
                        isAttention = t.isCollect
                        if(t.isCollect) {
                            collectBt.setImageResource(R.mipmap.collect_icon2)
                        }else{
                            collectBt.setImageResource(R.mipmap.collect_icon1)
                        }
                    }
                }
        val observable: Observable<Collect.IsCollectResp> = HttpMethodManger
                .getInstances().getApiService()
                .iscollect(content)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, resultCallbackListener)
    }
    private fun getViewHeight(){


    }
    companion object{
        /**
         * Rejects projectType 0 with an error toast. Otherwise it builds an intent for
         * StoreDetailsMainActivity2 carrying the projectId and projectType extras read in
         * initView. A null context starts nothing.
         */
        fun Start(context: Context?,projectId:Int,projectType:Int) {
            if(projectType==0)  {
                ToastManager.imageToastError("查看项目失败")
                return
            }
            val intent = Intent(context,StoreDetailsMainActivity2::class.java)
            intent.putExtra("projectId",projectId)
            intent.putExtra("projectType",projectType)
            context?.startActivity(intent)
        }
    }

}
