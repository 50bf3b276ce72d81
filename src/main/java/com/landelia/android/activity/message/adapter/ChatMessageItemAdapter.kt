/*
 * Feeds a RecyclerView with chat messages. Each ChatMessageItemModel's chatMessageItemType picks a
 * view holder: text, image, voice, AV chat or project, each in a right and a left form, plus an
 * unknown type. Binding also passes a flag that says whether the message time should be shown. The
 * items live in `list`: setData replaces them, the addData overloads append, addData2 prepends and
 * updateData swaps data by uuid. Every change calls notifyDataSetChanged, so all rows rebind.
 * Avatar and image taps are passed to chatMessageItemAdapterCallback when one has been set.
 */
package com.landelia.android.activity.message.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.activity.message.adapter.viewHolder.MyViewHolderAVChatLeft
import com.landelia.android.activity.message.adapter.viewHolder.MyViewHolderAVChatRight
import com.landelia.android.activity.message.adapter.viewHolder.MyViewHolderImageLeft
import com.landelia.android.activity.message.adapter.viewHolder.MyViewHolderImageRight
import com.landelia.android.activity.message.adapter.viewHolder.MyViewHolderProjectLeft
import com.landelia.android.activity.message.adapter.viewHolder.MyViewHolderProjectRight
import com.landelia.android.activity.message.adapter.viewHolder.MyViewHolderTextLeft
import com.landelia.android.activity.message.adapter.viewHolder.MyViewHolderTextRight
import com.landelia.android.activity.message.adapter.viewHolder.MyViewHolderUnknown
import com.landelia.android.activity.message.adapter.viewHolder.MyViewHolderVoiceLeft
import com.landelia.android.activity.message.adapter.viewHolder.MyViewHolderVoiceRight
import com.landelia.android.activity.message.manager.ChatManager
import com.landelia.android.activity.message.model.ChatMessageItemModel

/**
 * The context creates the inflater and is handed to every holder's bindData.
 */
class ChatMessageItemAdapter(var context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater: LayoutInflater
    var list: ArrayList<ChatMessageItemModel>
    /**
     * 5*60*1000 = 300000. A message shows its time only when its gap from the previous item is
     * strictly greater than this.
     */
    var displayMsgTimeWithInterval: Long
    /**
     * Stays null until the owner assigns it; while null, the `?.` calls make taps do nothing.
     */
    var chatMessageItemAdapterCallback: ChatMessageItemAdapterCallback?
    var chatManager: ChatManager?

    init {
        layoutInflater = LayoutInflater.from(context)
        list = ArrayList()
        displayMsgTimeWithInterval = 5*60*1000L
        chatMessageItemAdapterCallback = null
        chatManager = null
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the argument list are not
     * seen until another call.
     */
    fun setData(list: List<ChatMessageItemModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()  // 通知控件数据已经发生变化
    }

    /**
     * An empty list returns early without a redraw.
     */
    fun addData(list: List<ChatMessageItemModel>) {
        // 判断是否有数据
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * Inserts the items at index 0 in their given order. With 3 new items, an item that was at
     * position 0 moves to position 3.
     */
    fun addData2(list: List<ChatMessageItemModel>) {
        // 判断是否有数据
        // 添加到列表开头
        if (list.isNotEmpty()) {
            this.list.addAll(0, list)
            notifyDataSetChanged()
        }
    }

    /**
     * Appends one message and redraws the whole list rather than a single row.
     */
    fun addData(model: ChatMessageItemModel) {
        list.add(model)
        notifyDataSetChanged()
    }

    /**
     * Only the data of the first item with a matching uuid is replaced; the item's type is kept.
     * Kotlin's nullable equals treats two nulls as equal, so a model without data or uuid matches
     * the first such item. The list is redrawn even when nothing matched.
     */
    fun updateData(model: ChatMessageItemModel) {
        for (m in list) {
            if (m.data?.uuid.equals(model.data?.uuid)) {
                m.data = model.data
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * viewType comes from getItemViewType. In 0 to 9, even values build right holders and odd
     * values build left ones, and -1 is the unknown layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null
        when (viewType) {
            -1 -> {
                // view 布局
                var view = layoutInflater.inflate(MyViewHolderUnknown.layout, null)
                // viewholder
                holder = MyViewHolderUnknown(view)
            }

            0 -> {
                // view 布局
                var view = layoutInflater.inflate(MyViewHolderTextRight.layout, null)
                // viewholder
                holder = MyViewHolderTextRight(view)
            }

            1 -> {
                // view
                var view = layoutInflater.inflate(MyViewHolderTextLeft.layout, null)
                // viewholder
                holder = MyViewHolderTextLeft(view)
            }

            2 -> {
                // view 布局
                var view = layoutInflater.inflate(MyViewHolderImageRight.getLayout(), null)
                // viewholder
                holder = MyViewHolderImageRight(view)
            }

            3 -> {
                // view
                var view = layoutInflater.inflate(MyViewHolderImageLeft.getLayout(), null)
                // viewholder
                holder = MyViewHolderImageLeft(view)
            }

            4 -> {
                // view 布局
                var view = layoutInflater.inflate(MyViewHolderVoiceRight.getLayout(), null)
                // viewholder
                holder = MyViewHolderVoiceRight(view)
            }

            5 -> {
                // view
                var view = layoutInflater.inflate(MyViewHolderVoiceLeft.getLayout(), null)
                // viewholder
                holder = MyViewHolderVoiceLeft(view)
            }

            6 -> {
                // view 布局
                var view = layoutInflater.inflate(MyViewHolderAVChatRight.getLayout(), null)
                // viewholder
                holder = MyViewHolderAVChatRight(view)
            }

            7 -> {
                // view
                var view = layoutInflater.inflate(MyViewHolderAVChatLeft.getLayout(), null)
                // viewholder
                holder = MyViewHolderAVChatLeft(view)
            }

            8 -> {
                // view 布局
                var view = layoutInflater.inflate(MyViewHolderProjectRight.layout, null)
                // viewholder
                holder = MyViewHolderProjectRight(view)
            }

            9 -> {
                // view
                var view = layoutInflater.inflate(MyViewHolderProjectLeft.layout, null)
                // viewholder
                holder = MyViewHolderProjectLeft(view)
            }
        }
        // Any viewType outside -1..9 leaves holder null, and `!!` then throws.
        return holder!!
    }

    override fun getItemViewType(position: Int): Int {
        // The type stored on the model decides the layout, so it must be one of the values handled
        // in onCreateViewHolder.
        return list.get(position).chatMessageItemType
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Decides the time flag first, then binds by holder type. Listeners are set again on every
     * bind, so a recycled view's lambdas capture the model now at this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var model = list.get(position)
        var isDisplayMsgTime = false

        if (position > 0) {
            var previousModel = list.get(position - 1)

            // A missing data or time counts as 0.
            var msgTime = (model.data?.time?: 0L)
            var previousTime = (previousModel.data?.time?: 0L)

            // Example: previous 1000000 and current 1300001 gives a gap of 300001, which shows the
            // time. A gap of exactly 300000 hides it. If the previous item has no time, the gap
            // equals the current time, so the time is usually shown.
            isDisplayMsgTime = (msgTime - previousTime) > displayMsgTimeWithInterval
        } else {
            // The first item always shows its time.
            isDisplayMsgTime = true
        }

        if (holder is MyViewHolderTextRight) {
            // 绑定数据
            holder.bindData(context, model, isDisplayMsgTime)

            holder.photoView.setOnClickListener {
                // The sender account goes out as a string. If data or fromAccount is null,
                // Kotlin's toString on null passes the text "null".
                chatMessageItemAdapterCallback?.onPhotoClick((model.data?.fromAccount).toString())
            }
        }

        if (holder is MyViewHolderTextLeft) {
            // 绑定数据
            holder.bindData(context, model, isDisplayMsgTime)

            holder.photoView.setOnClickListener {
                chatMessageItemAdapterCallback?.onPhotoClick((model.data?.fromAccount).toString())
            }
        }

        if (holder is MyViewHolderImageRight) {
            // 绑定数据
            holder.bindData(context, model, isDisplayMsgTime)

            holder.photoView.setOnClickListener {
                chatMessageItemAdapterCallback?.onPhotoClick((model.data?.fromAccount).toString())
            }

            // Image taps pass the whole model, not just an id, so the callback can read any of its
            // fields.
            holder.imageView.setOnClickListener {
                chatMessageItemAdapterCallback?.onImageClickCallback(model)
            }
        }

        if (holder is MyViewHolderImageLeft) {
            // 绑定数据
            holder.bindData(context, model, isDisplayMsgTime)

            holder.photoView.setOnClickListener {
                chatMessageItemAdapterCallback?.onPhotoClick((model.data?.fromAccount).toString())
            }

            holder.imageView.setOnClickListener {
                chatMessageItemAdapterCallback?.onImageClickCallback(model)
            }
        }

        if (holder is MyViewHolderVoiceRight) {
            // 绑定数据
            holder.bindData(context, model, isDisplayMsgTime)

            holder.photoView.setOnClickListener {
                chatMessageItemAdapterCallback?.onPhotoClick((model.data?.fromAccount).toString())
            }
        }

        if (holder is MyViewHolderVoiceLeft) {
            // 绑定数据
            holder.bindData(context, model, isDisplayMsgTime)

            holder.photoView.setOnClickListener {
                chatMessageItemAdapterCallback?.onPhotoClick((model.data?.fromAccount).toString())
            }
        }

        if (holder is MyViewHolderAVChatLeft) {
            // 绑定数据
            holder.bindData(context, model, isDisplayMsgTime)

            holder.photoView.setOnClickListener {
                chatMessageItemAdapterCallback?.onPhotoClick((model.data?.fromAccount).toString())
            }
        }

        if (holder is MyViewHolderAVChatRight) {
            // 绑定数据
            holder.bindData(context, model, isDisplayMsgTime)

            holder.photoView.setOnClickListener {
                chatMessageItemAdapterCallback?.onPhotoClick((model.data?.fromAccount).toString())
            }
        }

        if (holder is MyViewHolderProjectRight) {
            // 绑定数据
            holder.bindData(context, model, isDisplayMsgTime)

            holder.photoView.setOnClickListener {
                chatMessageItemAdapterCallback?.onPhotoClick((model.data?.fromAccount).toString())
            }
        }

        if (holder is MyViewHolderProjectLeft) {
            // 绑定数据
            holder.bindData(context, model, isDisplayMsgTime)

            holder.photoView.setOnClickListener {
                chatMessageItemAdapterCallback?.onPhotoClick((model.data?.fromAccount).toString())
            }
        }

        // The unknown holder gets no time flag and no tap listeners.
        if (holder is MyViewHolderUnknown) {
            // 绑定数据
            holder.bindData(context, model)
        }
    }

    /**
     * The host implements this to receive avatar taps (with the sender's account) and image taps
     * (with the message model).
     */
    interface ChatMessageItemAdapterCallback {
        fun onPhotoClick(imId: String)
        fun onImageClickCallback(model: ChatMessageItemModel)
    }
}
