/*
 * Shows doctor options for a SKU as selectable cards, each with a price and a doctor line whose
 * look depends on model.isTeam, and keeps one selected card in selectIndex. A tap stores the row
 * position, redraws every card so only that one keeps the red border and red name, and then passes
 * the index and model to the optional callback. setData resets the selection to the first card, so
 * after new data the first row is highlighted even before any tap.
 */
package com.landelia.android.activity.store.view.storeDetailsView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import wellalia.Project

class SkuSelectDoctorItemAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater = LayoutInflater.from(context)
    var list: ArrayList<Project.GetHospitalProjectSkuDoctorTeamDetails> = ArrayList()
    /**
     * This is the position of the highlighted card; with an empty list no row matches it, so no
     * card is highlighted.
     */
    var selectIndex: Int = 0

    fun setData(list: List<Project.GetHospitalProjectSkuDoctorTeamDetails>) {
        selectIndex = 0
        this.list!!.clear()
        this.list!!.addAll(list)
        notifyDataSetChanged()
    }

    interface SkuSelectDoctorItemAdapterCallback {
        fun onClickCallback(index: Int, model: Project.GetHospitalProjectSkuDoctorTeamDetails)
    }

    var skuSelectDoctorItemAdapterCallback: SkuSelectDoctorItemAdapterCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = layoutInflater.inflate(
            R.layout.item_sku_select_doctor_view,
            null
        )
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list!!.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val myViewHolder = holder as MyViewHolder

        val model = list!![position]

        // The price is drawn the same way for every isTeam value.
        myViewHolder.priceText.text = CommonUtils.getPriceStyle4(model.groupPrice)

        // Values other than 0, 1 and 2 match no branch, so the name, photo and icon visibility
        // stay as the reused holder last had them.
        when (model.isTeam) {

            0 -> {//"0 我的医生：到院分配",
                // No photo area and no bottom icon are shown; only a fixed name text is set.
                myViewHolder.photoView.visibility = View.GONE
                myViewHolder.bottomImg.visibility = View.GONE
                myViewHolder.doctorName.text = "到院分配"
            }
            1 -> {//"1 医生类型，医生展示",
                myViewHolder.photoImg.visibility = View.GONE
                myViewHolder.bottomImg.visibility = View.INVISIBLE
                myViewHolder.photoView.visibility = View.VISIBLE
                // Only the first doctor in the list is shown for this type.
                if (model.doctorListInfoList.size > 0) {
                    val projectDoctorInfo = model.doctorListInfoList[0]
                    myViewHolder.doctorName.text = projectDoctorInfo.dName
                    // The image address is fileUrl, a slash and the doctor's logoImg path.
                    GlideLoadUtils.loadImage(
                        HttpMethodManger.fileUrl+"/"+projectDoctorInfo.logoImg,
                        myViewHolder.doctorPhoto
                    )
                }else{
                    myViewHolder.doctorName.text = "XXX"
                    // Clearing the image stops a recycled holder from showing another row's photo.
                    myViewHolder.doctorPhoto.setImageDrawable(null)
                }

            }
            2 -> {//"2 团队类型，选择的数据",
                myViewHolder.photoImg.visibility = View.VISIBLE
                myViewHolder.bottomImg.visibility = View.VISIBLE
                myViewHolder.photoView.visibility = View.VISIBLE

                if (model.doctorListInfoList.size > 0) {

                    // Looks for the doctor whose employeeId equals masterDoctorId; the first match
                    // wins and the loop stops there.
                    var selectDoctor: Project.project_doctor_info? = null
                    for (projectDoctorInfo in model.doctorListInfoList) {
                        if (model.masterDoctorId == projectDoctorInfo.employeeId) {
                            selectDoctor = projectDoctorInfo
                            break
                        }
                    }

                    if (selectDoctor != null) {
                        myViewHolder.doctorName.text = selectDoctor.dName
                        GlideLoadUtils.loadImage(
                            HttpMethodManger.fileUrl+"/"+selectDoctor.logoImg,
                            myViewHolder.doctorPhoto
                        )
                    }else{
                        // No doctor matched masterDoctorId, so the card falls back to the fixed
                        // name and no photo.
                        myViewHolder.doctorName.text = "XXX"
                        myViewHolder.doctorPhoto.setImageDrawable(null)
                    }

                }else{
                    myViewHolder.doctorName.text = "XXX"
                    myViewHolder.doctorPhoto.setImageDrawable(null)
                }

            }

        }



        // The border and the name color are set in both branches because holders are reused across
        // positions.
        if (selectIndex == position){
            myViewHolder.bgView.setBackgroundResource(R.drawable.four_red_boder_8)
            myViewHolder.doctorName.setTextColor(ContextCompat.getColor(context, R.color.red1))
        }else{
            myViewHolder.bgView.setBackgroundResource(R.drawable.four_white_boder_8)
            myViewHolder.doctorName.setTextColor(ContextCompat.getColor(context, R.color.black2))
        }
        myViewHolder.itemView.setOnClickListener {
            // The whole list is redrawn so the previously highlighted card loses its red border.
            // The callback runs after that, with the position captured when the row was bound.
            selectIndex = position
            notifyDataSetChanged()
            skuSelectDoctorItemAdapterCallback?.onClickCallback(position, model)
        }


    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bgView: LinearLayout = itemView.findViewById(R.id.bgView)
        val photoView: RelativeLayout = itemView.findViewById(R.id.photoView)
        val priceText: TextView = itemView.findViewById(R.id.priceText)
        val doctorName: TextView = itemView.findViewById(R.id.doctorName)
        val photoImg: ImageView = itemView.findViewById(R.id.photoImgs)
        val doctorPhoto: QMUIRadiusImageView = itemView.findViewById(R.id.doctorPhoto)
        val bottomImg: ImageView = itemView.findViewById(R.id.bottomImgs)
    }
}
