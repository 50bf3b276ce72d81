/*
 * Drives a store-details selection panel made of four parts: a horizontal strip of schemes, a
 * horizontal list of doctors or doctor teams, a vertical list of descriptions and a stack of
 * service rows. The constructor inflates the layout and looks up its views. init() then creates
 * the three adapters and attaches the click handlers, and the set* methods fill the views with
 * server data. Scheme taps and the hospital button are passed out through
 * StoreSelectView1Callback, while doctor taps are handled here. The adapter-backed setters reach
 * their adapters through ?., so data passed to them before init() is dropped without error.
 */
package com.landelia.android.activity.store.view.storeDetailsView

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.activity.store.dialog.TeamDoctorListDialog
import com.landelia.android.activity.store.model.SchemeModel

import wellalia.Project

class StoreSelectView1(context: Activity) {
    private val layoutInflater: LayoutInflater
    private val view: View
    private val context: Activity
    /**
     * Read when a click arrives, so it may be set before or after init().
     */
    private var storeSelectView1Callback:StoreSelectView1Callback?=null

    interface StoreSelectView1Callback{
        /**
         * Receives the tapped scheme's itemId, or 0 when the scheme data or its itemId is null.
         */
        fun onRefreshData(itemId:Int)
        fun onGotoHospital()
    }



    fun getContext(): Activity {
        return context
    }

    fun getStoreSelectView1Callback(): StoreSelectView1Callback? {
        return storeSelectView1Callback
    }

    fun setStoreSelectView1Callback(storeSelectView1Callback: StoreSelectView1Callback?) {
        this.storeSelectView1Callback = storeSelectView1Callback
    }

    fun getLayoutInflater(): LayoutInflater {
        return layoutInflater
    }

    fun getView(): View {
        return view
    }

    fun getSchemeRecyclerView(): RecyclerView {
        return schemeRecyclerView
    }

    fun getDoctorRecyclerView(): RecyclerView {
        return doctorRecyclerView
    }

    fun getServiceView(): LinearLayout {
        return serviceView
    }

    private var schemeItemAdapter: SchemeItemAdapter? = null

    fun getSchemeItemAdapter(): SchemeItemAdapter? {
        return schemeItemAdapter
    }

    fun setSchemeItemAdapter(schemeItemAdapter: SchemeItemAdapter?) {
        this.schemeItemAdapter = schemeItemAdapter
    }

    /**
     * Created on the first team tap and reused for later ones.
     */
    private var teamDoctorListDialog: TeamDoctorListDialog? = null

    fun getTeamDoctorListDialog(): TeamDoctorListDialog? {
        return teamDoctorListDialog
    }

    fun setTeamDoctorListDialog(teamDoctorListDialog: TeamDoctorListDialog?) {
        this.teamDoctorListDialog = teamDoctorListDialog
    }

    private val schemeRecyclerView: RecyclerView
    private val doctorRecyclerView: RecyclerView
    private val serviceView: LinearLayout
    private var schemeDoctorItemAdapter: SchemeDoctorItemAdapter? = null

    fun getSchemeDoctorItemAdapter(): SchemeDoctorItemAdapter? {
        return schemeDoctorItemAdapter
    }

    fun setSchemeDoctorItemAdapter(schemeDoctorItemAdapter: SchemeDoctorItemAdapter?) {
        this.schemeDoctorItemAdapter = schemeDoctorItemAdapter
    }

    private var describeRecyclerView: RecyclerView? = null

    fun getDescribeRecyclerView(): RecyclerView? {
        return describeRecyclerView
    }

    fun setDescribeRecyclerView(describeRecyclerView: RecyclerView?) {
        this.describeRecyclerView = describeRecyclerView
    }

    private var describeItemAdapter: DescribeItemAdapter? = null

    fun getDescribeItemAdapter(): DescribeItemAdapter? {
        return describeItemAdapter
    }

    fun setDescribeItemAdapter(describeItemAdapter: DescribeItemAdapter?) {
        this.describeItemAdapter = describeItemAdapter
    }

    private var text1: TextView? = null

    fun getText1(): TextView? {
        return text1
    }

    fun setText1(text1: TextView?) {
        this.text1 = text1
    }

    private var doctorTitle: TextView? = null

    fun getDoctorTitle(): TextView? {
        return doctorTitle
    }

    fun setDoctorTitle(doctorTitle: TextView?) {
        this.doctorTitle = doctorTitle
    }

    private var serviceTitle: TextView? = null

    fun getServiceTitle(): TextView? {
        return serviceTitle
    }

    fun setServiceTitle(serviceTitle: TextView?) {
        this.serviceTitle = serviceTitle
    }

    private var toHospitalBt: TextView? = null

    fun getToHospitalBt(): TextView? {
        return toHospitalBt
    }

    fun setToHospitalBt(toHospitalBt: TextView?) {
        this.toHospitalBt = toHospitalBt
    }

    private var otherValue: TextView? = null

    fun getOtherValue(): TextView? {
        return otherValue
    }

    fun setOtherValue(otherValue: TextView?) {
        this.otherValue = otherValue
    }

    /**
     * Call once after construction, and keep initView first. initData and initClick attach
     * callbacks to adapters that initView creates; without it, the ?. calls would silently attach
     * nothing.
     */
    fun init(){
        initView()
        initData()
        initClick()
    }

    /**
     * This block runs after the property initializers above it, including the = null ones for
     * describeRecyclerView, text1 and the titles. If it were moved before them, those initializers
     * would overwrite the views found here with null.
     */
    init {
        this.context = context
        layoutInflater = LayoutInflater.from(context)
        view = layoutInflater.inflate(R.layout.layout_store_select_view1, null)
        schemeRecyclerView = view.findViewById(R.id.schemeRecyclerView)
        doctorRecyclerView = view.findViewById(R.id.doctorRecyclerView)
        serviceView = view.findViewById(R.id.serviceView)
        describeRecyclerView = view.findViewById(R.id.describeRecyclerView)
        text1 = view.findViewById(R.id.text1)
        doctorTitle = view.findViewById(R.id.doctorTitle)
        serviceTitle = view.findViewById(R.id.serviceTitle)
        toHospitalBt = view.findViewById(R.id.toHospitalBt)
        otherValue = view.findViewById(R.id.otherValue)
    }


    private fun initView() {
        schemeItemAdapter = SchemeItemAdapter(context)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        schemeRecyclerView.setLayoutManager(layoutManager)
        schemeRecyclerView.setAdapter(schemeItemAdapter)
        describeItemAdapter = DescribeItemAdapter(context)
        // The default LinearLayoutManager orientation is vertical, so descriptions stack while
        // schemes and doctors scroll sideways. The !! throws if describeRecyclerView was not
        // found.
        describeRecyclerView!!.setLayoutManager(LinearLayoutManager(context))
        describeRecyclerView?.setAdapter(describeItemAdapter)
        schemeDoctorItemAdapter = SchemeDoctorItemAdapter(context)
        val layoutManager2 = LinearLayoutManager(context)
        layoutManager2.orientation = RecyclerView.HORIZONTAL
        doctorRecyclerView.setLayoutManager(layoutManager2)
        doctorRecyclerView.setAdapter(schemeDoctorItemAdapter)
    }

    private fun initData(){
        schemeDoctorItemAdapter?.schemeDoctorItemAdapterCallback = (object:SchemeDoctorItemAdapter.SchemeDoctorItemAdapterCallback{
            override fun onClickCallback(model: Project.GetHospitalProjectSkuDoctorTeamDetails) {
                // Only isTeam values 1 and 2 react to taps, the same values setDoctorList lets
                // into the list. Any other value does nothing.
                when(model.isTeam){
                    1->{
                        //个人
                        if(model.doctorListInfoList.size>0){
                            val item = model.doctorListInfoList[0]
                            // Only the first doctor's employeeId is passed on, even if the list
                            // holds more; an empty list makes the tap do nothing.
                            DoctorMainActivity.Start(context,item.employeeId)
                        }
                    }
                    2->{
                        //团队
                        if(teamDoctorListDialog==null){
                            teamDoctorListDialog = TeamDoctorListDialog(context)
                            teamDoctorListDialog?.init()
                        }
                        // show is called on every tap with the tapped entry, so the one dialog
                        // instance always shows whichever team was chosen last.
                        teamDoctorListDialog?.show(model)
                    }
                }
            }

        })
    }


    fun setProjectType(name: String) {
        text1!!.setText(name)
    }

    /**
     * selectIndex stays 0 when no scheme matches currentItemId. With duplicate ids, the last match wins.
     * Example: itemIds [5, 7, 9] with currentItemId 7 gives selectIndex = 1, which is selected and scrolled
     * to.
     */
    fun setSchemeData(model: List<Project.HospitalProjectScheme>, currentItemId: Int) {
        val result: MutableList<SchemeModel> = ArrayList()
        var selectIndex = 0
        for (i in 0..model.size-1) {
            val item = SchemeModel()
            item.type = 1
            item.data1 = model[i]
            result.add(item)
            if (model[i].itemId == currentItemId) {
                selectIndex = i
            }
        }
        // Set before setData so the selection is already in place when the new list reaches the
        // adapter.
        schemeItemAdapter?.selectIndex = selectIndex
        schemeItemAdapter?.setData(result)
        schemeRecyclerView.scrollToPosition(selectIndex)
    }

    /**
     * Entries whose isTeam is not 1 or 2 are dropped before display. Example: isTeam values [1, 3,
     * 2] show two entries and make doctorTitle visible; an empty or fully filtered list hides the
     * title.
     */
    fun setDoctorList(lists:List<Project.GetHospitalProjectSkuDoctorTeamDetails>){
        val result:MutableList<Project.GetHospitalProjectSkuDoctorTeamDetails> = mutableListOf()
        for(item in lists){
            when(item.isTeam){
                1,2->{
                    result.add(item)
                }
            }
        }
        schemeDoctorItemAdapter?.setData(result)
        if(result.size==0){
            doctorTitle!!.visibility = View.GONE
        }else{
            doctorTitle!!.visibility = View.VISIBLE
        }
    }

    fun setOtherData(smokePercent:Int){
        // smokePercent is inserted as a whole-number percentage into the fee notice, so 5 renders
        // as 5% in the text.
        otherValue!!.setText("订单完成后平台将抽取订单的${smokePercent}%位平台服务费，此费用客户不承担。")
    }

    fun setServerList(list:List<Project.GetHospitalProjectSkuServeDetails>){
        // Clearing first makes each call replace the service rows instead of appending to the rows
        // from an earlier call.
        serviceView.removeAllViews()

        for(item in list){
            // Each row gets its own SchemeServiceItemView, and init() runs on it before setData
            // fills it.
            val serviceItemView = SchemeServiceItemView(context)
            serviceItemView.init()
            serviceItemView.setData(item)
            serviceView.addView(serviceItemView.view)
        }
        if(list.isEmpty()){
            serviceTitle!!.visibility = View.GONE
        }else{
            serviceTitle!!.visibility = View.VISIBLE
        }
    }

    /**
     * Hands the list straight to the description adapter; nothing is shown if init() has not
     * created the adapter yet.
     */
    fun setGroupData(list:List<Project.SchemeInfo>){
        describeItemAdapter?.setData(list)
    }

    private fun initClick() {
        schemeItemAdapter?.setSchemeItemAdapterCallback(object : SchemeItemAdapter.SchemeItemAdapterCallback {
            override fun onClickCallback(index: Int, model: SchemeModel) {
                // Scrolls the tapped scheme into view, then reports its itemId through
                // onRefreshData.
                schemeRecyclerView.scrollToPosition(index)
                storeSelectView1Callback?.let {
                    it.onRefreshData(model.data1?.itemId?:0)
                }
            }
        })
        toHospitalBt?.setOnClickListener {
            storeSelectView1Callback?.let {
                it.onGotoHospital()
            }
        }
    }
}
