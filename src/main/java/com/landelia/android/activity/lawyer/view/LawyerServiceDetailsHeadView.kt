/*
 * Builds the header of a lawyer service details screen from an inflated layout. The constructor
 * looks up the views, and initView gives the list a vertical layout and an image adapter. setData
 * then either hides the content block or fills in the intro text and certificate images, and it
 * always finishes by calling the optional completion listener. Call initView before setData, or
 * the images are skipped.
 */
package com.landelia.android.activity.lawyer.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.lawyer.adapter.LawyerServiceDetailsImgAdapter

import wellalia.Law

class LawyerServiceDetailsHeadView(val context: Activity) {
    val view: View
    val layoutInflater: LayoutInflater
    val contentFView: LinearLayout
    val recyclerView: RecyclerView
    /**
     * Stays null until initView runs, so a setData call before that fills only the text, because
     * adapter?.setData does nothing.
     */
    var adapter: LawyerServiceDetailsImgAdapter? = null
    val hintText:TextView
    val imageListView:LinearLayout
    /**----------------------接口回调drawView完成 */
    interface LawyerServiceDetailsHeadViewDrawViewCallback {
        fun onComplete()
    }
    /**
     * Set by the caller and called at the end of every setData call, in both branches.
     */
    var lawyerServiceDetailsHeadViewDrawViewCallback: LawyerServiceDetailsHeadViewDrawViewCallback? = null
    /**----------------------接口回调drawView完成 */

    init {
        layoutInflater = LayoutInflater.from(context)
        // Inflated with no parent, so the caller must add view to a container itself.
        view = layoutInflater.inflate(R.layout.layout_lawyer_service_details_head_view, null)
        contentFView = view.findViewById(R.id.contentFView)

        hintText = view.findViewById(R.id.hintText)
        recyclerView = view.findViewById(R.id.recyclerView)
        imageListView = view.findViewById(R.id.imageListView)


    }



    fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = LawyerServiceDetailsImgAdapter(context)
        recyclerView.adapter = adapter

        initClick()
    }

    fun initClick() {

    }

    fun setData(model: Law.GetLawServerBillInfoResp) {
        // A status of 1 hides the whole content block, and any other value shows and fills it.
        if (model.data.lStatus == 1) {
            contentFView.visibility = View.GONE
        }else{
            contentFView.visibility = View.VISIBLE
            hintText.text = model.lawyerInfo.intro
            val certificateImg = model.lawyerInfo.certificateImg
            // The certificate string is split on commas with no trimming, so "a.jpg,b.jpg" gives
            // two entries in that order, and " b.jpg" would keep its leading space.
            val certificateImgs = certificateImg.split(",")
            adapter?.setData(certificateImgs)
        }
        // Runs even when the content was hidden, so listeners are told about every call.
        this.lawyerServiceDetailsHeadViewDrawViewCallback?.onComplete()
    }

    fun initData() {

    }


}
