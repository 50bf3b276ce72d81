/*
 * Shows one tab of the user's orders as a paged, pull-to-refresh list, filtered by the status
 * number passed to newInstance. refreshData and load-more both end in requestOrderList, which
 * posts a protobuf request for the current page and fills mList, the same list the adapter reads.
 * The adapter calls back into layout and onBindViewHolder: order type picks a product or a
 * diagnosis row, and order status decides the status text, its colour and what the two buttons
 * show and open. pageIndex and requestSerial are the only state shared between the request
 * callbacks and the refresh triggers.
 */
package com.landelia.android.activity.me.fragment

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.activity.message.ChatMainActivity
import com.landelia.android.activity.order.FdOrderDetailActivity
import com.landelia.android.activity.order.FdOrderRefundRecordActivity
import com.landelia.android.activity.order.OrderChangeActivity
import com.landelia.android.activity.order.OrderDetailActivity
import com.landelia.android.activity.order.OrderPrePayActivity
import com.landelia.android.activity.order.OrderRefundRecordActivity
import com.landelia.android.activity.order.net.CClient
import com.landelia.android.activity.storeEvaluate.StoreEvaluateListActivity
import com.landelia.android.base.BaseFragment
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.LinearLayoutBinder
import com.landelia.android.view.recyclerview.manager.LinearManager
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Order

class MyOrderFragment : BaseFragment(),LinearLayoutBinder {

    /**
     * Next page number to request. It is reset to 1 by refreshData and advanced only after a
     * successful response has been merged into mList, so a failed or rejected load asks for the
     * same page again.
     */
    private var pageIndex = 1
    /**
     * Generation counter for refreshes. requestOrderList captures its value when a request starts,
     * and onNext drops any response whose captured value no longer matches. A refresh started
     * while an older request is in flight therefore makes the older reply be ignored.
     */
    private var requestSerial = 0
    /**
     * Looked up lazily from the fragment's inflated view, so it must not be read before
     * onCreateView has assigned view.
     */
    private val mEmptyLayout :RelativeLayout by lazy {
        view.findViewById(R.id.noData)
    }
    /**
     * Declared as Any, but layout and onBindViewHolder cast every element to Order.OrderListInfo.
     * Only dataList entries from the order-list response are ever added.
     */
    private val mList by lazy {
        ArrayList<Any>()
    }
    /**
     * The adapter is built over the mList instance itself, with this fragment as the binder, so
     * every change to mList must be followed by one of the adapter's notify calls.
     */
    private val mAdapter by lazy {
        AdapterFactory.adapterLinear(context,mList,this)
    }
    /**
     * Status filter read from the fragment arguments, 0 when the key is missing. requestOrderList
     * sends it as the request's type field.
     */
    private val mStatus by lazy {
        arguments?.getInt("status")?:0
    }

    companion object{
        /**
         * Puts the status in the arguments Bundle rather than a field, because Android restores a
         * fragment's arguments when it re-creates the fragment.
         */
        fun newInstance(status:Int):MyOrderFragment{
            val fragment = MyOrderFragment()
            val b = Bundle()
            b.putInt("status",status)
            fragment.arguments = b
            return fragment
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated root is stored in view, the property that initView, initClick and the
        // request callbacks use for every findViewById.
        view = layoutInflater.inflate(R.layout.fragment_my_order, null)
        return view
    }

    override fun initView() {
        // The RecyclerView is looked up twice, once for the layout manager and once for the
        // adapter. Both must be set before the first page arrives so notifyDataSetChanged has
        // something to draw into.
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    override fun onEventBusRefresh(messageEvent: MessageEvent?) {
        super.onEventBusRefresh(messageEvent)
        // Only the "OrderDetailRefresh" event code reloads the list from page 1. All other events
        // are left to the base class.
        if(messageEvent?.code=="OrderDetailRefresh"){
              refreshData()
        }
    }

    override fun initData() {
        refreshData()
    }
    /**
     * Resetting pageIndex makes onNext replace mList instead of appending to it. Bumping
     * requestSerial discards any reply still pending from an earlier load or refresh.
     */
    private fun refreshData(){
        pageIndex = 1
        requestSerial++
        requestOrderList()
    }

    override fun initClick() {
       // Pull-to-refresh restarts from page 1 through refreshData.
       view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
           refreshData()
       }

        // Load-more requests pageIndex as it stands and does not bump requestSerial, so it only
        // appends to the rows already shown.
        view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            requestOrderList()
        }
    }

    /**
     * Picks the row layout from the order type. Types 1 and 3 share the product row, type 2 uses
     * the diagnosis row, and any other type yields 0, which matches neither branch in
     * onBindViewHolder.
     */
    override fun layout(position: Int): Int {
        return when ((mList[position] as Order.OrderListInfo).type) {
            1 -> {
                R.layout.item_my_order_product
            }
            2 -> {
                R.layout.item_my_order_diagnosis
            }
            3->{
                R.layout.item_my_order_product
            }
            else-> 0
        }
    }

    override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, itemView: View) {
        when(layout){
            R.layout.item_my_order_product->{
                // bindingAdapterPosition is read when binding. Rows are recycled, so each branch
                // below sets every visibility, text and listener it depends on, rather than
                // trusting what the reused view last held.
                val data = mList[holder.bindingAdapterPosition] as Order.OrderListInfo
                itemView.findViewById<TextView>(R.id.tv_hospital_name).text = data.hospitalName
                itemView.findViewById<TextView>(R.id.tv_hospital_name).setOnClickListener {
                    HospitalMainActivity.Start(context,data.hospitalId)
                }
                itemView.findViewById<TextView>(R.id.tv_product_introl).text = data.orderName
                itemView.findViewById<TextView>(R.id.tv_product_num).text = "x" + data.buyCount
                // All three image slots, and the intro text, start hidden. The hasItems and
                // image-count checks below then reveal only the slots that get an image.
                itemView.findViewById<TextView>(R.id.tv_product_introl).visibility = View.INVISIBLE
                itemView.findViewById<ImageView>(R.id.iv_product_image1).visibility = View.INVISIBLE
                itemView.findViewById<QMUIRadiusImageView>(R.id.iv_product_image2).visibility = View.INVISIBLE
                itemView.findViewById<CardView>(R.id.cv_product_image3).visibility = View.INVISIBLE

                val imgUrl = data.orderImg
                // orderImg is a comma-separated list of file names, each prefixed with fileUrl
                // plus "/". For example "a.jpg,b.jpg,c.jpg,d.jpg" splits into four names: three
                // are loaded and the third slot's label reads "共4个>".
                val imgArray = imgUrl.split(",")
                val imgOptions = RequestOptions()
                imgOptions.placeholder(R.mipmap.order_product_default)
                imgOptions.error(R.mipmap.order_product_default)
                imgOptions.centerCrop()
                val fileUrl = HttpMethodManger.fileUrl + "/"
                // An order without items shows only the first image next to the intro text. An
                // order with items shows two or three thumbnails instead, and a single name with
                // hasItems true leaves every image slot hidden.
                if(!data.hasItems) {
                    itemView.findViewById<ImageView>(R.id.iv_product_image1).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_product_introl).visibility = View.VISIBLE
                    GlideLoadUtils.loadImage(fileUrl+imgArray[0],itemView.findViewById<ImageView>(R.id.iv_product_image1),imgOptions)
                }else{
                    when{
                        imgArray.size == 2->{
                            itemView.findViewById<ImageView>(R.id.iv_product_image1).visibility = View.VISIBLE
                            itemView.findViewById<QMUIRadiusImageView>(R.id.iv_product_image2).visibility = View.VISIBLE
                            GlideLoadUtils.loadImage(fileUrl + imgArray[0], itemView.findViewById<ImageView>(R.id.iv_product_image1), imgOptions)
                            GlideLoadUtils.loadImage(fileUrl + imgArray[1], itemView.findViewById<QMUIRadiusImageView>(R.id.iv_product_image2), imgOptions)
                        }
                        // Only the first three names are loaded. The full count of names goes into
                        // the overlay text on the third slot.
                        imgArray.size >= 3->{
                            itemView.findViewById<ImageView>(R.id.iv_product_image1).visibility = View.VISIBLE
                            itemView.findViewById<QMUIRadiusImageView>(R.id.iv_product_image2).visibility = View.VISIBLE
                            itemView.findViewById<CardView>(R.id.cv_product_image3).visibility = View.VISIBLE
                            GlideLoadUtils.loadImage(fileUrl + imgArray[0], itemView.findViewById<ImageView>(R.id.iv_product_image1), imgOptions)
                            GlideLoadUtils.loadImage(fileUrl + imgArray[1], itemView.findViewById<QMUIRadiusImageView>(R.id.iv_product_image2), imgOptions)
                            // The third image view sits inside the cv_product_image3 card, so
                            // showing the card is what makes this image visible.
                            GlideLoadUtils.loadImage(fileUrl + imgArray[2], itemView.findViewById<QMUIRadiusImageView>(R.id.iv_product_image3), imgOptions)
                            itemView.findViewById<TextView>(R.id.tv_product_image3).text =
                                "共${imgArray.size}个>"
                        }
                    }
                }
                itemView.findViewById<TextView>(R.id.tv_product_price).text = "¥ "+data.price
                val colorRed = ContextCompat.getColor(context,R.color.red1)
                val colorGray = ContextCompat.getColor(context,R.color.gray2)
                val colorGreen = ContextCompat.getColor(context,R.color.green3)
                val colorOrange = ContextCompat.getColor(context,R.color.yellow3)
                // Both button areas are made visible, and the hint and done icon hidden, before
                // the status switch runs. Branches that hide a button, such as status 20 setting
                // tv_button1 to GONE, therefore never leak into the next order bound to this
                // recycled row.
                itemView.findViewById<TextView>(R.id.tv_button1).visibility = View.VISIBLE
                itemView.findViewById<FrameLayout>(R.id.fl_button2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_button2_hint).visibility = View.INVISIBLE
                itemView.findViewById<ImageView>(R.id.iv_status_icon).visibility = View.INVISIBLE
                // Old click listeners are cleared so that a status branch that sets no listener
                // cannot fire the previous order's action.
                itemView.findViewById<TextView>(R.id.tv_button1).setOnClickListener(null)
                itemView.findViewById<TextView>(R.id.tv_button2).setOnClickListener(null)
                when(data.status){
                    1->{
                        // Inside apply, this is the status TextView. statusText sets its spanned
                        // text, and the colour is applied to the same view afterwards.
                        itemView.findViewById<TextView>(R.id.tv_order_status).apply {
                            statusText(this,"● 待付款")
                            itemView.findViewById<TextView>(R.id.tv_order_status).setTextColor(colorRed)
                        }
                        itemView.findViewById<TextView>(R.id.tv_button1).text = "继续支付"
                        itemView.findViewById<FrameLayout>(R.id.fl_button2).visibility = View.INVISIBLE
                        // Pay types 1 and 2 both open the store pre-pay screen with the order id
                        // as a string. Any other pay type only shows a warning toast.
                        itemView.findViewById<TextView>(R.id.tv_button1).setOnClickListener {
                             when(data.payType){
                                 1->{
                                     OrderPrePayActivity.startActivityForStore(context,data.orderId.toString())
                                 }
                                 2->{
                                     OrderPrePayActivity.startActivityForStore(context,data.orderId.toString())
                                 }
                                 else->{
                                     ToastManager.imageToastWarn("未知支付状态")
                                 }
                             }
                        }
                    }
                    // Pending-use orders get a single primary button. The second button area
                    // appears only when handleType reports a change: 1 also shows the hint badge,
                    // and 2 shows only the details label.
                    2->{
                        itemView.findViewById<TextView>(R.id.tv_order_status).apply {
                            statusText(this,"● 待使用")
                            itemView.findViewById<TextView>(R.id.tv_order_status).setTextColor(colorOrange)
                        }
                        itemView.findViewById<TextView>(R.id.tv_button1).text = "预约"
                        itemView.findViewById<FrameLayout>(R.id.fl_button2).visibility = View.INVISIBLE
                        when(data.handleType){
                           1-> {
                               itemView.findViewById<FrameLayout>(R.id.fl_button2).visibility = View.VISIBLE
                               itemView.findViewById<TextView>(R.id.tv_button2_hint).visibility = View.VISIBLE
                               itemView.findViewById<TextView>(R.id.tv_button2).text = "变动待确认"
                               itemView.findViewById<TextView>(R.id.tv_button2).setOnClickListener {
                                   OrderChangeActivity.startActivity(context,data.orderId.toString())
                               }
                           }
                           2->{
                               itemView.findViewById<FrameLayout>(R.id.fl_button2).visibility = View.VISIBLE
                               itemView.findViewById<TextView>(R.id.tv_button2).text = "变动详情"
                               itemView.findViewById<TextView>(R.id.tv_button2).setOnClickListener {
                                   OrderChangeActivity.startActivity(context,data.orderId.toString())
                               }
                           }
                        }
                        // The click opens the hospital chat with the hospital name and IM account.
                        // It returns early when the fragment is no longer attached, which is why
                        // activity!! cannot be null on the next line.
                        itemView.findViewById<TextView>(R.id.tv_button1).setOnClickListener {
                            //联系科室
                            activity?:return@setOnClickListener
                            ChatMainActivity.Start(activity!!,data.hospitalName,data.hospitalServerImAccid)
                        }
                    }
                    // Completed orders let the user leave a review, show change details only for
                    // handleType 2, and display the done icon that was hidden during the reset
                    // above.
                    3->{
                        itemView.findViewById<TextView>(R.id.tv_order_status).apply {
                            statusText(this,"● 已完成")
                            itemView.findViewById<TextView>(R.id.tv_order_status).setTextColor(colorGreen)
                        }
                        itemView.findViewById<TextView>(R.id.tv_button1).text = "评价"
                        itemView.findViewById<FrameLayout>(R.id.fl_button2).visibility = View.INVISIBLE
                        when(data.handleType){
                             2->{
                                 itemView.findViewById<FrameLayout>(R.id.fl_button2).visibility = View.VISIBLE
                                 itemView.findViewById<TextView>(R.id.tv_button2).text = "变动详情"
                                 itemView.findViewById<TextView>(R.id.tv_button2).setOnClickListener {
                                     OrderChangeActivity.startActivity(context,data.orderId.toString())
                                 }
                             }
                        }
                        itemView.findViewById<TextView>(R.id.tv_button1).setOnClickListener {
                            StoreEvaluateListActivity.StartForOrder(context,(""+data.orderId))
                        }
                        itemView.findViewById<ImageView>(R.id.iv_status_icon).visibility = View.VISIBLE
                        Glide.with(itemView).load(R.mipmap.icon_order_done).into(itemView.findViewById(R.id.iv_status_icon))
                    }
                    // Statuses 4 and 7 render identically, as cancelled with both buttons hidden.
                    4->{
                        itemView.findViewById<TextView>(R.id.tv_order_status).apply {
                            statusText(this,"● 已取消")
                            itemView.findViewById<TextView>(R.id.tv_order_status).setTextColor(colorGray)
                        }
                        itemView.findViewById<TextView>(R.id.tv_button1).visibility = View.INVISIBLE
                        itemView.findViewById<FrameLayout>(R.id.fl_button2).visibility = View.INVISIBLE
                    }
                    7->{
                        itemView.findViewById<TextView>(R.id.tv_order_status).apply {
                            statusText(this,"● 已取消")
                            itemView.findViewById<TextView>(R.id.tv_order_status).setTextColor(colorGray)
                        }
                        itemView.findViewById<TextView>(R.id.tv_button1).visibility = View.INVISIBLE
                        itemView.findViewById<FrameLayout>(R.id.fl_button2).visibility = View.INVISIBLE
                    }

                    // Refunded (5) and expired (6) orders both offer the refund record screen,
                    // reached through tv_button1.
                    5->{
                        itemView.findViewById<TextView>(R.id.tv_order_status).apply {
                            statusText(this,"● 已退款")
                            itemView.findViewById<TextView>(R.id.tv_order_status).setTextColor(colorGray)
                        }
                        itemView.findViewById<TextView>(R.id.tv_button1).text = "退款明细"
                        itemView.findViewById<FrameLayout>(R.id.fl_button2).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.tv_button1).setOnClickListener {
                            OrderRefundRecordActivity.startActivity(context,""+data.orderId)
                        }
                    }
                    6->{
                        itemView.findViewById<TextView>(R.id.tv_order_status).apply {
                            statusText(this,"● 已过期")
                            itemView.findViewById<TextView>(R.id.tv_order_status).setTextColor(colorGray)
                        }
                        itemView.findViewById<TextView>(R.id.tv_button1).text = "退款明细"
                        itemView.findViewById<FrameLayout>(R.id.fl_button2).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.tv_button1).setOnClickListener {
                            OrderRefundRecordActivity.startActivity(context,""+data.orderId)
                        }
                    }
                    // Refunding orders keep fl_button2 visible from the reset above and use
                    // tv_button2 for the refund progress. GONE on tv_button1 also removes the
                    // space that button would take.
                    20->{
                        itemView.findViewById<TextView>(R.id.tv_order_status).apply {
                            statusText(this,"● 退款中")
                            itemView.findViewById<TextView>(R.id.tv_order_status).setTextColor(colorOrange)
                        }
                        itemView.findViewById<TextView>(R.id.tv_button1).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_button2).text = "退款进度"
                        itemView.findViewById<TextView>(R.id.tv_button2).setOnClickListener {
                              //退款进度
                            OrderRefundRecordActivity.startActivity(context,""+data.orderId)
                        }
                    }
                }

                // The type label and the whole-row click are set last. Types 1 and 3 both open
                // OrderDetailActivity with mode 1, while type 2 gets a listener that does nothing.
                when(data.type){
                     1->{
                         itemView.findViewById<TextView>(R.id.tv_order_type).text = "项目订单"
                         itemView.setOnClickListener {
                             //项目详情
                             OrderDetailActivity.startActivity(context,data.orderId,1)
                         }
                     }
                     2->{
                         itemView.findViewById<TextView>(R.id.tv_order_type).text = "面诊订单"
                         itemView.setOnClickListener {
                         }
                     }
                    3->{
                      itemView.findViewById<TextView>(R.id.tv_order_type).text = "线下开单"
                        itemView.setOnClickListener {
                            //项目详情
                            OrderDetailActivity.startActivity(context,data.orderId,1)
                        }
                    }
                }
            }
            // Diagnosis rows show one circle-cropped image. Unlike the product row, this image is
            // not split on commas.
            R.layout.item_my_order_diagnosis->{
                val data = mList[holder.bindingAdapterPosition] as Order.OrderListInfo
                itemView.findViewById<TextView>(R.id.tv_hospital_name).text = data.hospitalName
                GlideLoadUtils.loadImage(
                    HttpMethodManger.fileUrl + "/" + data.orderImg,
                    itemView.findViewById(R.id.iv_product_image1),
                    RequestOptions().circleCrop()
                )

                itemView.findViewById<TextView>(R.id.tv_product_introl).text = data.orderName
                // The price styling, with the arguments 14, 12 and true, is delegated entirely to
                // CommonUtils.getPriceStyle.
                itemView.findViewById<TextView>(R.id.tv_product_price).text = CommonUtils.getPriceStyle(data.price,14,12,true)

                val colorRed = ContextCompat.getColor(context,R.color.red1)
                val colorGray = ContextCompat.getColor(context,R.color.gray2)
                val colorGreen = ContextCompat.getColor(context,R.color.green3)
                val colorOrange = ContextCompat.getColor(context,R.color.yellow3)

                // Only the done icon is reset up front here. Each status branch below sets both
                // buttons' visibility itself.
                itemView.findViewById<ImageView>(R.id.iv_status_icon).visibility = View.INVISIBLE
                when(data.status){
                    1->{
                        itemView.findViewById<TextView>(R.id.tv_order_status).apply {
                            statusText(this,"● 待付款")
                            itemView.findViewById<TextView>(R.id.tv_order_status).setTextColor(colorRed)
                        }
                        itemView.findViewById<TextView>(R.id.tv_button1).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_button1).text = "继续支付"
                        // Forwards the tap to the row. At click time the row's listener, set at
                        // the end of this bind, opens FdOrderDetailActivity, so paying continues
                        // from the detail screen.
                        itemView.findViewById<TextView>(R.id.tv_button1).setOnClickListener { itemView.performClick() }
                        itemView.findViewById<TextView>(R.id.tv_button2).visibility = View.INVISIBLE
                    }
                    2->{
                        itemView.findViewById<TextView>(R.id.tv_order_status).apply {
                            statusText(this,"● 待使用")
                            itemView.findViewById<TextView>(R.id.tv_order_status).setTextColor(colorOrange)
                        }
                        itemView.findViewById<TextView>(R.id.tv_button1).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.tv_button2).visibility = View.INVISIBLE
                        // As in the product row, handleType 1 and 2 both open OrderChangeActivity
                        // and differ only in the label shown on tv_button2.
                        when(data.handleType){
                            2->{
                                itemView.findViewById<TextView>(R.id.tv_button2).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_button2).text = "变动详情"
                                itemView.findViewById<TextView>(R.id.tv_button2).setOnClickListener {
                                    OrderChangeActivity.startActivity(context,data.orderId.toString())
                                }
                            }
                            1->{
                               //变动待确认
                                itemView.findViewById<TextView>(R.id.tv_button2).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_button2).text = "变动待确认"
                                itemView.findViewById<TextView>(R.id.tv_button2).setOnClickListener {
                                    OrderChangeActivity.startActivity(context,data.orderId.toString())
                                }
                            }
                        }
                        itemView.findViewById<TextView>(R.id.tv_button1).setOnClickListener {
                            //联系科室
                            activity?:return@setOnClickListener
                            ChatMainActivity.Start(activity!!,data.hospitalName,data.hospitalServerImAccid)
                        }
                    }
                    3->{
                        itemView.findViewById<TextView>(R.id.tv_order_status).apply {
                            statusText(this,"● 已完成")
                            itemView.findViewById<TextView>(R.id.tv_order_status).setTextColor(colorGreen)
                        }
                        itemView.findViewById<TextView>(R.id.tv_button1).visibility = View.INVISIBLE
                        // For completed diagnosis orders the change-details link goes on
                        // tv_button1, and only for handleType 1, whereas the product row uses
                        // handleType 2.
                        when(data.handleType){
                            1->{
                                itemView.findViewById<TextView>(R.id.tv_button1).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_button1).text = "变动详情"
                                itemView.findViewById<TextView>(R.id.tv_button1).setOnClickListener {
                                    OrderChangeActivity.startActivity(context,data.orderId.toString())
                                }
                            }
                        }
                        itemView.findViewById<TextView>(R.id.tv_button2).visibility = View.INVISIBLE
                        itemView.findViewById<ImageView>(R.id.iv_status_icon).visibility = View.VISIBLE
                        Glide.with(itemView).load(R.mipmap.icon_order_done).into(itemView.findViewById(R.id.iv_status_icon))
                    }
                    // Cancelled statuses 4 and 7 hide both buttons.
                    4->{
                        itemView.findViewById<TextView>(R.id.tv_order_status).apply {
                            statusText(this,"● 已取消")
                            itemView.findViewById<TextView>(R.id.tv_order_status).setTextColor(colorGray)
                        }
                        itemView.findViewById<TextView>(R.id.tv_button1).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.tv_button2).visibility = View.INVISIBLE
                    }
                    7->{
                        itemView.findViewById<TextView>(R.id.tv_order_status).apply {
                            statusText(this,"● 已取消")
                            itemView.findViewById<TextView>(R.id.tv_order_status).setTextColor(colorGray)
                        }
                        itemView.findViewById<TextView>(R.id.tv_button1).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.tv_button2).visibility = View.INVISIBLE
                    }
                    5->{
                        itemView.findViewById<TextView>(R.id.tv_order_status).apply {
                            statusText(this,"● 已退款")
                            itemView.findViewById<TextView>(R.id.tv_order_status).setTextColor(colorGray)
                        }
                        itemView.findViewById<TextView>(R.id.tv_button1).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_button1).text = "退款明细"
                        itemView.findViewById<TextView>(R.id.tv_button1).setOnClickListener {
                            // Diagnosis refund records use FdOrderRefundRecordActivity with the
                            // order id as is, not converted to a string.
                            FdOrderRefundRecordActivity.startActivity(context,data.orderId)
                        }
                        itemView.findViewById<TextView>(R.id.tv_button2).visibility = View.INVISIBLE
                    }
                    6->{
                        itemView.findViewById<TextView>(R.id.tv_order_status).apply {
                            statusText(this,"● 已过期")
                            itemView.findViewById<TextView>(R.id.tv_order_status).setTextColor(colorGray)
                        }
                        itemView.findViewById<TextView>(R.id.tv_button1).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_button1).text = "退款明细"
                        itemView.findViewById<TextView>(R.id.tv_button1).setOnClickListener {
                            FdOrderRefundRecordActivity.startActivity(context,data.orderId)
                        }
                        itemView.findViewById<TextView>(R.id.tv_button2).visibility = View.INVISIBLE
                    }
                    20->{
                        itemView.findViewById<TextView>(R.id.tv_order_status).apply {
                            statusText(this,"● 退款中")
                            itemView.findViewById<TextView>(R.id.tv_order_status).setTextColor(colorOrange)
                        }
                        // tv_button1 is GONE, so the visible tv_button2 can take its space.
                        itemView.findViewById<TextView>(R.id.tv_button1).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_button2).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_button2).text = "退款进度"
                        itemView.findViewById<TextView>(R.id.tv_button2).setOnClickListener {
                              //退款进度
                            FdOrderRefundRecordActivity.startActivity(context,data.orderId)
                        }
                    }
                }
                // Every diagnosis row gets the same type label, and its row click opens
                // FdOrderDetailActivity with mode 2.
                itemView.findViewById<TextView>(R.id.tv_order_type).text = "面诊订单"
                itemView.setOnClickListener {
                  FdOrderDetailActivity.startActivity(context,data.orderId,2)
                }
            }
        }
    }


    /**
     * 获取订单列表
     */
    private fun requestOrderList(){
        // Captures the generation this request belongs to, so onNext can tell whether a refresh
        // has started since.
        val serial = requestSerial
        // The page number, the page size from MyApplication and the status filter are built into a
        // protobuf GetOrderListReq.
        val requestBuilder = Order.GetOrderListReq.newBuilder().setPage(pageIndex).setSize(MyApplication.pageSize).setType(mStatus)
        // The protobuf bytes are sent as a raw application/octet-stream body rather than as form
        // fields or JSON.
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), requestBuilder.build().toByteArray())
        CClient<Order.GetOrderListResp>().observable(HttpMethodManger.instances.apiService.orderList(requestBody))
            .call(object : CClient.Call<Order.GetOrderListResp>() {
                override fun onNext(t: Order.GetOrderListResp) {
                    // A reply from before the latest refresh is dropped without touching mList,
                    // pageIndex or the refresh indicators.
                    if (serial != requestSerial) return
                    val code = t.base.errCode
                    val msg = t.base.errMsg
                    // When HttpResultCallback.onNext rejects the error code, both refresh and
                    // load-more indicators are stopped, since either could be active, and
                    // pageIndex stays put so the same page is retried.
                    if (!HttpResultCallback.onNext(code,msg)) {
                        view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                        view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                        return
                    }
                    try {
                        val list = t.dataList
                        // The insert position is taken before any clear, so when appending it is
                        // the index of the first new row.
                        val start = mList.size
                        // Page 1 replaces the whole list and redraws everything. Later pages are
                        // appended and announced with the response's dataCount as the number of
                        // inserted rows.
                        if (pageIndex == 1) {
                            mList.clear()
                            mList.addAll(list)
                            mAdapter.notifyDataSetChanged()
                        } else {
                            mList.addAll(list)
                            mAdapter.notifyItemRangeInserted(start, t.dataCount)
                        }
                        // Passed the refresh layout, the noData view, this page's entries and the
                        // page number before pageIndex advances, so it sees the page that was just
                        // loaded.
                        CommonRefreshDataMake.refreshData(
                            view.findViewById(R.id.smartRefreshLayout),
                            view.findViewById(R.id.noData),
                            list,
                            pageIndex
                        )
                        // Advancing only here means, for example, that after page 1 loads,
                        // pageIndex becomes 2 and the next load-more asks for page 2.
                        pageIndex++
                    } catch (e: Exception) {
                        // Any exception while merging is printed, and pageIndex is not advanced
                        // when the exception happens before the increment.
                        e.printStackTrace()
                    }
                }
                // Network or parse failures are reported through HttpResultCallback and both
                // indicators are stopped. This path does not check the captured serial, and
                // pageIndex is left unchanged.
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }
            })
    }
    /**
     * Every status string passed in begins with a dot character. The first character is drawn at
     * 8dp and the rest at 12dp, so "● 待付款" gets the 0–1 span for the dot and the 1–5 span for the
     * space and the words.
     */
    private fun statusText(textView: TextView,status:String){
        textView.gravity = Gravity.CENTER
        val ssb = SpannableStringBuilder(status)
        //第一个●号
        val dotSizeSpan = AbsoluteSizeSpan(8, true)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from picking up this size.
        ssb.setSpan(dotSizeSpan, 0, 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //文字
        val textSizeSpan = AbsoluteSizeSpan(12, true)
        // The end index is status.length, so the 12dp span always reaches the last character,
        // whatever the label length. A one-character label would give an empty 1–1 span.
        ssb.setSpan(textSizeSpan, 1, status.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = ssb
    }
}
