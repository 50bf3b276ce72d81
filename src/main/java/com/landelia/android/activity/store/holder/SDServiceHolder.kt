/*
 * Fills a hospital service card with a hospital's logo, name, grade and address, and wires its
 * taps to the hospital page, the map, the phone dialer or a message callback. The owner supplies
 * an SDServiceModel whose hospitalInfo must be assigned before binding. The owner may also set
 * callback. The logo URL is the file server base joined to logoImg with a slash. Listeners are set
 * again on each bind, so a recycled row always acts on the hospital it currently shows.
 */
package com.landelia.android.activity.store.holder

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.address.LocationMapActivity
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.recyclerview.holder.LinearHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Project

class SDServiceHolder(var context: Context): LinearHolder(
    LayoutInflater.from(
        context
    ).inflate(R.layout.item_sd_service, null)) {
    init {
        itemView.tag = "MatchParent"
    }

    /**
     * Stays null unless the owner sets it; the safe call below then makes message taps do nothing.
     */
    var callback : SDServiceHolderCallback? = null

    interface SDServiceHolderCallback {
        fun onSendMessage()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Any other item type makes this cast throw ClassCastException.
        val model = item as SDServiceModel
        val hospitalInfo = model.hospitalInfo
        GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + hospitalInfo.logoImg, itemView.findViewById(R.id.hospitalPhoto))
        itemView.findViewById<TextView>(R.id.hospitalName).text = hospitalInfo.hName
        itemView.findViewById<TextView>(R.id.hospitalGrade).text = hospitalInfo.grade
        itemView.findViewById<TextView>(R.id.hospitalAddressText).text = hospitalInfo.addr
        // Photo taps reuse the name's click, so both open the same hospital page through whichever
        // listener the name has when tapped.
        itemView.findViewById<QMUIRadiusImageView>(R.id.hospitalPhoto).setOnClickListener {
            itemView.findViewById<TextView>(R.id.hospitalName).performClick()
        }
        itemView.findViewById<TextView>(R.id.hospitalName).setOnClickListener {
            HospitalMainActivity.Start(context,hospitalInfo.hospitalId)
        }
        itemView.findViewById<TextView>(R.id.hospitalAddressText).setOnClickListener {
            LocationMapActivity.Start(context,hospitalInfo.hName, hospitalInfo.addr, hospitalInfo.coordinate)
        }
        itemView.findViewById<ImageView>(R.id.callBt).setOnClickListener {
            // A null or empty contact leaves the tap inert; otherwise ACTION_DIAL only opens the
            // dialer with the number filled in, without placing the call.
            if(!TextUtils.isEmpty(hospitalInfo.contactWay)){
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:"+hospitalInfo.contactWay)
                context.startActivity(intent)
            }
        }
        itemView.findViewById<ImageView>(R.id.messageBt).setOnClickListener {
            // The check is only that an IM account exists; onSendMessage gets no hospital data, so
            // the owner must track which hospital this row holds.
            if(!TextUtils.isEmpty(hospitalInfo.serverImAccid)){
                callback?.onSendMessage()
            }
        }
    }

    class SDServiceModel{
        /**
         * lateinit: binding before this is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var hospitalInfo : Project.ProjectHospitalInfo
    }

    companion object {
        fun getHolder(context: Context): SDServiceHolder {
            return SDServiceHolder(context)
        }
    }

}
