/*
 * Shows one PotenceModel: its name, a one-row table describing the benefit, and an explanation
 * text. setData stores the model in the fragment's arguments as well as the field. initData reads
 * the model back from those arguments, so the data survives a recreated fragment. When no model
 * was stored, the screen is left unfilled. initView builds the table's list and adapter. initTable
 * fills the table through that adapter and writes the title and description.
 */
package com.landelia.android.activity.vip.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.vip.adapter.VipTableItemAdapter
import com.landelia.android.activity.vip.model.PotenceModel
import com.landelia.android.activity.vip.model.VipTableModel
import com.landelia.android.base.BaseFragment

class VipPotenceDetailsFragment : BaseFragment() {
    var model: PotenceModel? = null
    var vipTableItemAdapter: VipTableItemAdapter? = null


    init {
        // Creates the bundle up front so setData always has an arguments object to write into.
        arguments = Bundle()
    }

    /**
     * 在setData中与arguments绑定
     */
    fun setData(model:PotenceModel) {
        arguments?.putSerializable("model",model)
        this.model=model
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        view = layoutInflater.inflate(R.layout.fragment_vip_potence_details, null)
        return view
    }

    override fun initView() {
        val tableRecyclerView = requireView().findViewById<RecyclerView>(R.id.tableRecyclerView)
        tableRecyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter made here is the one initTable later fills. If it does not exist yet, the ?.
        // call there skips the table row.
        vipTableItemAdapter = VipTableItemAdapter(context)
        requireView().findViewById<RecyclerView>(R.id.tableRecyclerView).adapter = vipTableItemAdapter
    }


    override fun initClick() {
    }

    /**
     * 从arguments取出之前setData时存储的数据
     */
    override fun initData() {
        // A missing key yields null, and so does a fragment whose setData was never called.
        model= arguments?.getSerializable("model") as PotenceModel?
        //数据没取出来，说明没有setData，那么就不初始化了
        if(model!=null){
            initTable()
        }
    }


    private fun initTable() {
        requireView().findViewById<TextView>(R.id.titleText).text = model?.name
        // Each value falls back to 0 when model.model is null, which makes the table show "--".
        var equityNum = model?.model?.equityNum ?: 0
        var discountPercent = model?.model?.discountPercent ?: 0
        var grantTimes = model?.model?.grantTimes ?: 0
        // grantTimes selects the period label. Any code other than 1–5, including the fallback 0,
        // gets "xx".
        var timesStr = when (grantTimes) {
            1 -> "每年"
            2 -> "半年"
            3 -> "每季"
            4 -> "每月"
            5 -> "每天"
            else -> "xx"
        }
        requireView().findViewById<TextView>(R.id.tableTitle).text = "会员等级"
        requireView().findViewById<TextView>(R.id.tableTitleValue).text = "对应权益次数"
        // -1 means unlimited. Zero or any other negative count shows "--". For example, equityNum
        // 3, discountPercent 20 and grantTimes 4 give "免费3次/每月+8.0折", because (100 − 20) / 10 =
        // 8.0.
        var valueStr: String = if(equityNum==-1){
            "无限次"
        }else if(equityNum>0){
            // The discount suffix is added only for a positive discountPercent.
            if (discountPercent > 0) {
                //有选择的
                "免费${model?.model?.equityNum}次/${timesStr}+${(100 - discountPercent).toFloat() / 10}折"
            } else {
                //无选择的
                "免费${model?.model?.equityNum}次/${timesStr}"
            }
        }else{
            "--"
        }

        // The table always holds exactly one row: the benefit name paired with the text built
        // above.
        var tableModel = VipTableModel(model?.model?.memberEquityName.toString(), valueStr)
        val list = arrayListOf<VipTableModel>()
        list.add(tableModel)
        vipTableItemAdapter?.setData(list)
        requireView().findViewById<TextView>(R.id.describeText).text = model?.model?.equityExplain.toString()

    }



}
