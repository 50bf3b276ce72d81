/*
 * Inflates a classify section whose RecyclerView lists up to four project statistics under a count
 * heading, and opens the second-level cyclopedia screen from its more button or any row. The
 * constructor only inflates the layout. init() must run before setData(), because setData() writes
 * through the view and adapter fields that initView() fills, and until then its null-safe calls do
 * nothing. setData() builds one child-kind list that both click paths pass to the screen; they
 * differ only in the start index.
 */
package com.landelia.android.activity.store.view.sotreSecondLevel

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.cyclopedia.CyclopediaProjectSecondLevelActivity
import com.landelia.android.activity.store.adapter.ProjectItemLineAdapter
import java.util.ArrayList
import wellalia.Itemkind

class StoreSecondLevelClassifyContentView1 {
    val layoutInflater: LayoutInflater
    val view: View
    var nameText: TextView? = null
    var moreBt: TextView? = null
    var projectRecyclerView: RecyclerView? = null
    var projectItemLineAdapter: ProjectItemLineAdapter? = null
    private var currentModel:Itemkind.NewItemKind? = null

    val context: Context
    constructor(context: Context) {
        this.context = context
        layoutInflater = LayoutInflater.from(context)
        // Inflated with a null parent and not attached, so the caller must add view to a container
        // itself.
        @SuppressLint("InflateParams")
        view = layoutInflater.inflate(
            R.layout.layout_store_second_level_classify_content_view_1,
            null,
            false
        )
    }

    /**
     * 初始化
     */
    fun init() {
        initView()
        initData()
        initClick()
    }

    private fun initView() {
        nameText = view.findViewById(R.id.nameText)
        moreBt = view.findViewById(R.id.moreBt)
        projectRecyclerView = view.findViewById(R.id.projectRecyclerView)
        projectRecyclerView?.layoutManager = LinearLayoutManager(context)
        projectItemLineAdapter = ProjectItemLineAdapter(context)
        projectRecyclerView?.adapter = projectItemLineAdapter
    }

    private fun initClick() {

    }

    private fun initData() {

    }


    fun setData(model: Itemkind.NewItemKind?, list: MutableList<Itemkind.ProjectKindStatistics>) {
        currentModel = model
        // The heading counts the whole list, so ten statistics show ten even though only four rows
        // appear.
        nameText?.text = "共有" + list.size + "种" + model?.kindName + "方案"
        val listAll: MutableList<Itemkind.ProjectKindStatistics> = ArrayList()
        // Caps the rows at four: a list of 6 shows items 0 to 3, while 4 or fewer are shown whole.
        if (list.size > 4) {
            listAll.addAll(list.subList(0, 4))
        } else {
            listAll.addAll(list)
        }
        projectItemLineAdapter?.setData(listAll)

        val list1: ArrayList<Itemkind.NewItemKind> = ArrayList()
        // A null model or a null child list gives an empty list here.
        list1.addAll(model?.childrenList ?: ArrayList())
        moreBt?.setOnClickListener {
            CyclopediaProjectSecondLevelActivity.Start(
                context,
                model?.kindName.toString(),
                list1,
                0
            )
        }

        projectItemLineAdapter?.projectItemAdapterCallback = (object : ProjectItemLineAdapter.ProjectItemAdapterCallback{
            override fun onClickCallback(model: Itemkind.ProjectKindStatistics) {
                // Keeps the last child whose kindId matches the clicked row, and falls back to
                // index 0 when nothing matches.
                var index = 0
                if(list1.size>0){
                    for (i in list1.indices){
                        if(list1[i].kindId==model.kindId){
                            index = i
                        }
                    }
                }
               CyclopediaProjectSecondLevelActivity.Start(
                   context,
                   model?.kindName.toString(),
                   list1,
                   index
               )

            }
        })
    }

}
