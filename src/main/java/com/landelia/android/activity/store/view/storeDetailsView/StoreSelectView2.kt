/*
 * Shows a list of set-meal project details in a vertical RecyclerView and opens a single reusable
 * SetMealDetailsDialog for a chosen sku. After init(), a click on a list row opens the dialog at
 * that row's skuId, the right button opens it with 0, and the hospital button is forwarded to
 * storeSelectView2Callback. The adapter and the dialog both read the shared list field.
 */
package com.landelia.android.activity.store.view.storeDetailsView

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.store.dialog.SetMealDetailsDialog
import wellalia.Project

class StoreSelectView2 (val context:Activity) {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Inflated with no parent; the caller must add view to its own container.
     */
    val view: View = layoutInflater.inflate(R.layout.layout_store_select_view2,null)
    val setMealRecyclerView = view.findViewById<RecyclerView>(R.id.setMealRecyclerView)
    val rightBt = view.findViewById<TextView>(R.id.rightBt)
    val toHospitalBt = view.findViewById<TextView>(R.id.toHospitalBt)


    /**
     * Stays null until init() runs, so setData() called before init() only fills list and the
     * adapter is not given the data.
     */
    var setMealItemAdapter: SetMealItemAdapter? = null


    var setMealDetailsDialog :SetMealDetailsDialog?=null


    /**
     * setData() clears and refills this same instance instead of replacing it, so the adapter and
     * dialog keep seeing current contents through one reference.
     */
    var list = ArrayList<Project.AppCombinationBaseProjectDetails>()



    var storeSelectView2Callback:StoreSelectView2Callback?=null


    interface StoreSelectView2Callback{
        fun onGotoHospital()
    }

    fun init(){
        initView()
        initData()
        initClick()
    }
    private fun initView() {
        // The adapter must exist before initClick() assigns its callback, which is why init() runs
        // initView() first.
        setMealItemAdapter = SetMealItemAdapter(context)
        val layoutManager = LinearLayoutManager(context)
        setMealRecyclerView.layoutManager = layoutManager
        setMealRecyclerView.adapter = setMealItemAdapter
    }

    /**
     * The dialog is built and initialised once on first use, then reused; each show passes the
     * current list and skuId.
     */
    private fun showSetMealDialog(skuId: Int) {
        if (setMealDetailsDialog==null){
            setMealDetailsDialog = SetMealDetailsDialog(context)
            setMealDetailsDialog!!.init()
        }
        setMealDetailsDialog?.setData(list,skuId)
        setMealDetailsDialog?.show()
    }

    fun setData(listTemp: List<Project.AppCombinationBaseProjectDetails>) {
        list.clear()
        list.addAll(listTemp)
        setMealItemAdapter?.setData(list)
    }


    private fun initClick() {
        rightBt.setOnClickListener{
            // Passes 0 instead of a row's skuId.
            showSetMealDialog(0)
        }
        setMealItemAdapter?.setMealItemAdapterCallback = (object :SetMealItemAdapter.SetMealItemAdapterCallback{
            override fun onClickCallback(model: Project.AppCombinationBaseProjectDetails) {
                showSetMealDialog(model.skuId)
            }
        })
        toHospitalBt.setOnClickListener{
            storeSelectView2Callback?.onGotoHospital()
        }
    }

    private fun initData() {

    }


}
