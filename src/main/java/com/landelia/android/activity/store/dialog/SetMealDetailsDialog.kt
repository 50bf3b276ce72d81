/*
 * Builds a dialog, anchored to the bottom of the screen, that shows details for a set of
 * combination project items. It has a horizontal selector of the items, and below it the selected
 * item's name, description list, doctor block and service block. Call init first: it creates the
 * dialog, sizes its window, binds the views and adapters, then wires the clicks. setData copies
 * the items into list, fills the selector and fills the detail views for the chosen item. Tapping
 * another selector entry refills the details from list at that position.
 */
package com.landelia.android.activity.store.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.store.model.SchemeModel
import com.landelia.android.activity.store.view.storeDetailsView.DescribeItemAdapter
import com.landelia.android.activity.store.view.storeDetailsView.SchemeItemAdapter
import com.landelia.android.activity.store.view.storeDetailsView.SchemeServiceItemView
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Project

class SetMealDetailsDialog(var activity: Activity) {


    var layoutInflater = LayoutInflater.from(activity)
    var dialog: Dialog? = null
    var view: View? = null
    private var closeBt: ImageView? = null
    private var setMealRecyclerView: RecyclerView? = null

    var setMealDetailsDialogCallback: SetMealDetailsDialogCallback? = null
    var describeRecyclerView: RecyclerView? = null
    var describeItemAdapter: DescribeItemAdapter? = null

    var valueText: TextView? = null
    var photoView: RelativeLayout? = null
    var doctorView: LinearLayout? = null

    var doctorPhoto: QMUIRadiusImageView? = null
    var photoImg: ImageView? = null
    var doctorName: TextView? = null
    var priceText: TextView? = null
    var teamTagImg: ImageView? = null

    var serviceViewLinearLayout: LinearLayout? = null
    var serviceView: LinearLayout? = null

    var schemeItemAdapter: SchemeItemAdapter? = null
    /**
     * Holds the items in the same order as the selector's entries, so a selector position indexes
     * straight into it; each non-empty setData refills it.
     */
    val list: ArrayList<Project.AppCombinationBaseProjectDetails> = ArrayList()

    fun init(){
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)

        view = layoutInflater.inflate(R.layout.dialog_set_meal_details_layout,null)
        dialog?.setContentView(view!!)

        //获取Dialog所在的窗体
        val dialogWindow: Window = dialog!!.window?: return;

        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM)
        //获得窗体的属性
        val lp: WindowManager.LayoutParams = dialogWindow.attributes

        lp.width = LinearLayout.LayoutParams.MATCH_PARENT
        // The multiply runs before the integer divide: a 2400 px screen height gives 2400*3/4 =
        // 1800 px.
        lp.height = QMUIDisplayHelper.getScreenHeight(activity)*3/4
        //将属性设置给窗体
        dialogWindow.attributes = lp

        // Views can only be looked up after setContentView, since they come from the inflated
        // view.
        initView()
    }

    fun initView(){
        closeBt = view?.findViewById(R.id.closeBt)
        setMealRecyclerView = view?.findViewById(R.id.setMealRecyclerView)
        valueText = view?.findViewById(R.id.valueText)
        photoView = view?.findViewById(R.id.photoView)

        describeItemAdapter = DescribeItemAdapter(activity)
        describeRecyclerView = view?.findViewById(R.id.describeRecyclerView)
        describeRecyclerView?.layoutManager = LinearLayoutManager(activity)
        describeRecyclerView?.adapter = describeItemAdapter

        schemeItemAdapter = SchemeItemAdapter(activity)
        val linearLayoutManage = LinearLayoutManager(activity)
        // The horizontal layout makes the item selector scroll sideways, while the description
        // list uses a default vertical manager.
        linearLayoutManage.orientation = RecyclerView.HORIZONTAL
        setMealRecyclerView?.layoutManager = linearLayoutManage
        setMealRecyclerView?.adapter = schemeItemAdapter

        doctorView = view?.findViewById(R.id.doctorView)
        doctorPhoto = view?.findViewById(R.id.doctorPhoto)
        photoImg = view?.findViewById(R.id.photoImg)
        doctorName = view?.findViewById(R.id.doctorName)
        priceText = view?.findViewById(R.id.priceText)
        teamTagImg = view?.findViewById(R.id.teamTagImg)
        serviceViewLinearLayout = view?.findViewById(R.id.serviceViewLinearLayout)
        serviceView = view?.findViewById(R.id.serviceView)

        // Clicks are wired only after both adapters exist, so the selector callback is attached to
        // the adapter created just above.
        initClick()
        initTempData1()
    }

    /**
     * An empty listTemp returns at once and leaves the earlier list, selector and details
     * untouched.
     */
    fun setData(listTemp:List<Project.AppCombinationBaseProjectDetails>,currentItemId:Int){
        if (listTemp.isEmpty()) return
        list.clear()
        list.addAll(listTemp)
        val schemeList = ArrayList<SchemeModel>()
        // Stays 0, the first item, when no skuId equals currentItemId; if several match, the last
        // one wins. Example: skuIds 10, 20, 30 with currentItemId 20 give index 1.
        var index = 0
        for(i in 0 until listTemp.size){
            val model = SchemeModel()
            model.type = 2
            model.data2 = listTemp[i]
            if(listTemp[i].skuId == currentItemId){
                index = i
            }
            schemeList.add(model)
        }
        // The adapter gets the chosen index before the new entries, and the detail views below are
        // filled for that same index.
        schemeItemAdapter?.selectIndex = index
        schemeItemAdapter?.setData(schemeList)

        setModelData(listTemp[index])

    }

    private fun setModelData(model:Project.AppCombinationBaseProjectDetails){
        // Puts the kind name in brackets ahead of the sku name, e.g. kind A and sku B give 【A】B.
        valueText.let {
            val name = "【${model.kindName}】${model.skuName}"
            CommonUtils.showProductName(it, name)
        }

        describeItemAdapter?.setData(model.schemeList)

        setDoctorMsg(model.doctorTeam)

        setServerList(model.serve)
    }

    fun setServerList(serve: Project.GetHospitalProjectSkuServeDetails){
        // An id of 0 hides the whole service section and returns before clearing, so the old rows
        // stay inside the hidden layout.
        if(serve.id==0){
            serviceViewLinearLayout?.visibility = View.GONE
            return
        }
        serviceViewLinearLayout?.visibility = View.VISIBLE
        val list:ArrayList<Project.GetHospitalProjectSkuServeDetails> = ArrayList()
        list.add(serve)

        // Clears earlier rows so that switching items does not stack service rows; the single
        // service is wrapped in a list, and each entry gets its own inflated row.
        serviceView?.removeAllViews()
        for(model in list){
            val schemeServiceView = SchemeServiceItemView(activity)
            schemeServiceView.init()
            schemeServiceView.setData(model)
            serviceView?.addView(schemeServiceView.view)
        }
    }

    private fun setDoctorMsg(model:Project.GetHospitalProjectSkuDoctorTeamDetails){
        // An id of 0 hides the doctor block; otherwise the block is shown with the group price.
        if(model.id==0){
            doctorView?.visibility = View.GONE
            return
        }
        doctorView?.visibility = View.VISIBLE

        priceText?.text = CommonUtils.getPriceStyle4(model.groupPrice)

        // isTeam picks the layout. 0 hides the photo and tag and shows a fixed label. 1 shows the
        // first listed doctor without the tag. 2 shows the tag and the member whose employeeId
        // equals masterDoctorId. Any other value leaves the photo, name and tag as the previous
        // item set them.
        when(model.isTeam){
            0->{
                photoView?.visibility = View.GONE
                teamTagImg?.visibility = View.GONE
                doctorName?.text = "到院分配"
            }
            1->{
                photoView?.visibility = View.VISIBLE
                photoImg?.visibility = View.GONE
                teamTagImg?.visibility = View.GONE

                if(model.doctorListInfoList.size>0){
                    val doctorMsg = model.doctorListInfoList[0]
                    doctorName?.text = doctorMsg.dName

                    // The photo URL joins the file server base and the doctor's logoImg with a
                    // slash.
                    GlideLoadUtils.loadImage("${HttpMethodManger.fileUrl}/${doctorMsg.logoImg}",doctorPhoto)

                }else{
                    doctorName?.text = "XXX"
                }
            }
            2->{
                photoView?.visibility = View.VISIBLE
                photoImg?.visibility = View.VISIBLE
                teamTagImg?.visibility = View.VISIBLE
                if(model.doctorListInfoList.size>0){
                    // 在团队成员中查找主医生
                    var doctorMsg:Project.project_doctor_info? = null
                    for(v in model.doctorListInfoList ){
                        if(model.masterDoctorId == v.employeeId){
                            doctorMsg = v
                            break
                        }
                    }

                    // Shows a placeholder name when no member matches masterDoctorId; the photo
                    // keeps whatever image was last loaded into it.
                    if(doctorMsg == null){
                        doctorName?.text = "XXX"
                    }else{
                        doctorName?.text = doctorMsg.dName
                        GlideLoadUtils.loadImage("${HttpMethodManger.fileUrl}/${doctorMsg.logoImg}",doctorPhoto)
                    }
                }else{
                    doctorName?.text = "XXX"
                }

            }
            else->{

            }
        }
    }

    private fun initClick(){
        closeBt?.setOnClickListener {
            dismiss()
        }
        schemeItemAdapter?.setSchemeItemAdapterCallback(object : SchemeItemAdapter.SchemeItemAdapterCallback{
            // index comes from the selector and maps directly into list, because setData filled
            // both in the same order.
            override fun onClickCallback(index: Int, model: SchemeModel) {
                setModelData(list[index])
            }

        })
    }


    private fun initTempData1(){

    }


    fun show(){
        // Showing is skipped while the host activity is finishing, so no window is attached to an
        // activity that is closing.
        if (activity.isFinishing) {
            return
        }
        dialog?.show()
    }
    private fun dismiss(){
        if (activity.isFinishing) {
            return
        }
        dialog?.dismiss()
    }

    interface SetMealDetailsDialogCallback{
        fun onClickCallback()
    }

}
