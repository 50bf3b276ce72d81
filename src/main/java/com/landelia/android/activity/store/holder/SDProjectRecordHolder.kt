/*
 * Shows a wiki entry's project facts as a vertical list of label and value rows inside a nested
 * RecyclerView. The constructor inflates the row layout and tags its root "MatchParent", and init
 * installs a vertical LinearLayoutManager and one ProjectRecordItemAdapter. Each bind converts the
 * bound ProjectRecordModel's Wiki.WikiItemInfo into six StoreWikiModel rows and hands them to that
 * adapter through setData. The bound item must be a ProjectRecordModel whose wikiInfo has already
 * been assigned.
 */
package com.landelia.android.activity.store.holder

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.store.model.StoreWikiModel
import com.landelia.android.activity.store.view.storeDetailsView.ProjectRecordItemAdapter
import com.landelia.android.view.recyclerview.holder.LinearHolder

import wellalia.Wiki

class SDProjectRecordHolder(var context: Context) :
    LinearHolder(LayoutInflater.from(context).inflate(R.layout.item_sd_project_record, null)) {

    /**
     * Item passed to onBindViewHolder; wikiInfo is lateinit, so binding before it is set throws
     * UninitializedPropertyAccessException.
     */
    class ProjectRecordModel {
        var itemId: Int = 0
        lateinit var wikiInfo: Wiki.WikiItemInfo
    }

    companion object {
        fun getHolder(context: Context): SDProjectRecordHolder {
            return SDProjectRecordHolder(context)
        }
    }

    var projectRecordItemAdapter: ProjectRecordItemAdapter

    /**
     * The adapter is created once per holder and kept, so each bind only replaces its data instead
     * of rebuilding the nested list.
     */
    init {
        itemView.tag = "MatchParent"
        projectRecordItemAdapter = ProjectRecordItemAdapter(context)
        itemView.findViewById<RecyclerView>(R.id.projectRecordRecyclerView).layoutManager = LinearLayoutManager(context)
        itemView.findViewById<RecyclerView>(R.id.projectRecordRecyclerView).adapter = projectRecordItemAdapter
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Throws ClassCastException if the list binds any other item type to this holder.
        item as ProjectRecordModel
        projectRecordItemAdapter.setData(createWikiData(item.wikiInfo))
    }

    /**
     * Builds the rows in a fixed display order: five single-valued fields first, then the joined
     * instrument names.
     */
    private fun createWikiData(wiki: Wiki.WikiItemInfo): ArrayList<StoreWikiModel> {
        val data1 = StoreWikiModel()
        data1.title = "效果持续时长"
        data1.value = wiki.continuativeTime
        val data2 = StoreWikiModel()
        data2.title = "操作时长"
        data2.value = wiki.opTime
        val data3 = StoreWikiModel()
        data3.title = "恢复周期"
        data3.value = wiki.recoveryPeriod
        val data4 = StoreWikiModel()
        data4.title = "治疗周期"
        data4.value = wiki.treatPeriod
        val data5 = StoreWikiModel()
        data5.title = "操作人资质"
        data5.value = wiki.qualification
        val data6 = StoreWikiModel()
        data6.title = "相关仪器"
        // Joins the names with a trailing comma after each one, so ["A", "B"] gives "A,B," and the
        // trim below turns it into "A,B".
        var instrumentName = ""
        for (name in wiki.instrumentNameList) {
            instrumentName += name + ","
        }
        // An empty name list leaves the string empty, and the check skips substring(0, -1), which
        // would throw.
        if (!TextUtils.isEmpty(instrumentName)) {
            instrumentName = instrumentName.substring(0, instrumentName.length - 1)
        }
        data6.value = instrumentName
        // The order of the adds is the order the rows appear in.
        val wikiList = arrayListOf<StoreWikiModel>()
        wikiList.add(data1)
        wikiList.add(data2)
        wikiList.add(data3)
        wikiList.add(data4)
        wikiList.add(data5)
        wikiList.add(data6)
        return wikiList
    }

}
