/*
 * Shows the items of one diagnosis program with a ￥ price, a name and an image, and sends taps to
 * a target based on the item's kind. With itemType 1, the image comes from the file server, and a
 * tap opens StoreDetailsMainActivity with mode 1 for type 1 or mode 3 for type 2, which is
 * labelled 【套餐】. With itemType 2, a fixed image is shown and a tap goes to callback.onShowDialog.
 * MySchemeDetailItemAdapter creates one of these per program row and supplies its data and
 * callback.
 */
package com.landelia.android.activity.me.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.store.StoreDetailsMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import wellalia.Diagnose

class MySchemeDetailProjectItemAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	var layoutInflater = LayoutInflater.from(context)
	var list: ArrayList<Diagnose.ProgrameItemInfo> = ArrayList()
	var callback: MySchemeDetailProjectItemAdapterCallback? = null

	fun setData(list: List<Diagnose.ProgrameItemInfo>) {
		this.list.clear()
		this.list.addAll(list)
		notifyDataSetChanged()
	}

	fun addData(list: List<Diagnose.ProgrameItemInfo>) {
		if (list.isNotEmpty()) {
			this.list.addAll(list)
			notifyDataSetChanged()
		}
	}

	/**
	 * Throws IndexOutOfBoundsException when position is outside the list.
	 */
	fun delData(position: Int) {
		this.list.removeAt(position)
		notifyItemRemoved(position)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view = layoutInflater.inflate(R.layout.item_scheme_detail_project_item, null)
		return MyViewHolder(view)
	}

	override fun getItemCount(): Int {
		return list.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		holder as MyViewHolder
		val model = list[position]
		holder.productPrice1.text = "￥" + model.price
		// The name and listener are cleared first because holders are recycled. An item that
		// matches none of the branches below then shows only its price, with no name and no tap
		// action.
		holder.productName.text = ""
		holder.itemView.setOnClickListener(null)
		// The two itemType checks are separate ifs, so values other than 1 and 2 skip both.
		if (model.itemType == 1) {
			// Only the first of a comma-separated list is shown, e.g. "a.jpg,b.jpg" loads fileUrl
			// + "/a.jpg". When pics is empty, nothing is loaded and the image is cleared.
			if (!TextUtils.isEmpty(model.pics)) {
				GlideLoadUtils.loadImage("${HttpMethodManger.fileUrl}" + "/" + model.pics.split(",")[0], holder.projectImage)
			} else {
				holder.projectImage.setImageDrawable(null)
			}
			// A type other than 1 or 2 keeps the loaded image but leaves the name empty and the
			// row untappable.
			when (model.type) {
				1 -> {
					// For kindName "A" and itemName "B", the label is "【A】B".
					val s = "【" + model.kindName + "】" + model.itemName
					CommonUtils.showProductName(holder.productName, s)

					holder.itemView.setOnClickListener {
						// itemId is converted with toInt() before it is passed on.
						StoreDetailsMainActivity.Start(context, model.itemId.toInt(), 1)
					}
				}
				2 -> {
					val s = "【套餐】" + model.itemName
					CommonUtils.showProductName(holder.productName, s)

					holder.itemView.setOnClickListener {
						StoreDetailsMainActivity.Start(context, model.itemId.toInt(), 3)
					}
				}
			}
		}
		if (model.itemType == 2) {
			// Overwrites any image that a recycled holder showed for an itemType 1 item.
			holder.projectImage.setImageResource(R.mipmap.lins_tem_img_1)
			val s = "【" + model.kindName + "】" + model.itemName
			CommonUtils.showProductName(holder.productName, s)
			holder.itemView.setOnClickListener {
				// The callback is read when the row is tapped; if none is set, the tap does
				// nothing.
				callback?.onShowDialog(model)
			}
		}
	}

	class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val projectImage = itemView.findViewById<QMUIRadiusImageView>(R.id.projectImage)
		val productName = itemView.findViewById<TextView>(R.id.productName)
		val productPrice1 = itemView.findViewById<TextView>(R.id.productPrice1)
	}

	/**
	 * A fun interface, so the callback can be given as a lambda.
	 */
	fun interface MySchemeDetailProjectItemAdapterCallback {
		fun onShowDialog(model: Diagnose.ProgrameItemInfo)
	}
}
