/*
 * Lists the doctor or team choices for an order SKU. Each row shows the group price and a doctor
 * display chosen by isTeam: 0 shows a fixed label with no photo, 1 shows one doctor's name and
 * photo, and 2 shows a row of overlapping round avatars. selectIndex marks one row with a red
 * border and red name. Tapping a row moves selectIndex there, refreshes the whole list so the old
 * highlight clears, and passes that row's model to SkuSelectDoctorItemAdapterCallback.
 */
package com.landelia.android.activity.order.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Project

class OrderConfirmSelectDoctorItemAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var skuSelectDoctorItemAdapterCallback: SkuSelectDoctorItemAdapterCallback? = null
    var layoutInflater: LayoutInflater? = null
    var list = ArrayList<Project.GetHospitalProjectSkuDoctorTeamDetails>()
    /**
     * Starts at 0, so the first row appears selected before any tap. setData does not reset it, so
     * it can point past the end of a shorter new list.
     */
    var selectIndex:Int=0

    init {
        layoutInflater = LayoutInflater.from(context)
    }


    fun setData(list: List<Project.GetHospitalProjectSkuDoctorTeamDetails>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate: View = layoutInflater!!.inflate(R.layout.item_order_confirm_select_doctor, null)
        return MyViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder
        val model = list[position]

        myViewHolder.priceText.text = CommonUtils.getPriceStyle4(model.groupPrice)


        // Any isTeam value other than 0, 1 or 2 leaves the photo views and name as the recycled
        // holder last had them.
        when (model.isTeam) {
            0 -> {
                myViewHolder.doctorPhotos.visibility = View.GONE
                myViewHolder.doctorPhoto.visibility=View.GONE
                myViewHolder.doctorName.text = "到院分配"
            }
            1 -> {
                myViewHolder.doctorPhotos.visibility = View.GONE
                myViewHolder.doctorPhoto.visibility=View.VISIBLE
                // Only the first doctor in the list is shown. With an empty list the name becomes
                // the "XXX" placeholder and no image is loaded.
                if (model.doctorListInfoList.size > 0) {
                    val doctorListInfo = model.doctorListInfoList[0]
                    myViewHolder.doctorName.text = doctorListInfo.dName
                    GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + doctorListInfo.logoImg, myViewHolder.doctorPhoto)
                } else {
                    myViewHolder.doctorName.text = "XXX"
                }
            }
            2 -> {
                myViewHolder.doctorPhotos.visibility = View.VISIBLE
                myViewHolder.doctorPhoto.visibility=View.GONE
                myViewHolder.doctorName.text = ""
                // Holders are recycled, so avatars added for an earlier row must be cleared here
                // or they would pile up.
                myViewHolder.doctorPhotos.removeAllViews()
                if (model.doctorListInfoList.size > 0) {
                    //几个头像
                    val picSizeInt = QMUIDisplayHelper.dpToPx(24)
                    val boderWidth = QMUIDisplayHelper.dpToPx(1)
                    val size = model.doctorListInfoList.size
                    if (size > 0) {
                        for (i in 0 until size) {
                            val doctorListInfo = model.doctorListInfoList[i]
                            val view = QMUIRadiusImageView(context)
                            val layoutParams = LinearLayout.LayoutParams(picSizeInt, picSizeInt)
                            view.isCircle = true
                            GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + doctorListInfo.logoImg, view)
                            view.borderColor = ContextCompat.getColor(context, R.color.white)
                            view.borderWidth = boderWidth
                            view.scaleType = ImageView.ScaleType.CENTER_CROP
                            if (i != 0) {
                                // Every avatar after the first is pulled left by 10 raw pixels
                                // (not dp), so the avatars overlap. For example, if dpToPx(24) is
                                // 72, three avatars span 72 + 62 + 62 = 196 pixels instead of 216.
                                layoutParams.leftMargin = -10
                            }
                            view.layoutParams = layoutParams
                            myViewHolder.doctorPhotos.addView(view)
                        }
                    }
                }
            }
        }


        //切换颜色
        if (selectIndex==position){
            // Both branches set the background and text colour, so a recycled row never keeps a
            // previous row's highlight.
            myViewHolder.bgView.setBackgroundResource(R.drawable.four_red_boder_8)
            myViewHolder.doctorName.setTextColor(ContextCompat.getColor(context,R.color.red1))
        }else{
            myViewHolder.bgView.setBackgroundResource(R.drawable.four_white_boder_8)
            myViewHolder.doctorName.setTextColor(ContextCompat.getColor(context,R.color.black2))
        }


        //点击事件
        myViewHolder.itemView.setOnClickListener {
            // Uses the position captured at bind time, which stays correct because the full
            // refresh rebinds every row.
            selectIndex=position
            notifyDataSetChanged()
            // The selection and highlight still change when no callback is set; only the
            // notification is skipped.
            if (skuSelectDoctorItemAdapterCallback != null) {
                skuSelectDoctorItemAdapterCallback!!.onClickCallback(model)
            }
        }
    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val doctorPhotos: LinearLayout = itemView.findViewById(R.id.doctorPhotos)
        val doctorPhoto: QMUIRadiusImageView = itemView.findViewById(R.id.doctorPhoto)
        val doctorName: TextView = itemView.findViewById(R.id.doctorName)
        val priceText: TextView = itemView.findViewById(R.id.priceText)
        val bgView:LinearLayout=itemView.findViewById(R.id.bgView)

    }


    /**
     * Receives the tapped row's model after the highlight has moved to it.
     */
    interface SkuSelectDoctorItemAdapterCallback {
        fun onClickCallback(model: Project.GetHospitalProjectSkuDoctorTeamDetails)
    }
}
