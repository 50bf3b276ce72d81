/*
 * Renders a Document as a titled two-column form inside the FormLayout fl_content: keys on the
 * left and values on the right, one map entry per row position. Each bind first splits the map
 * into parallel key and value lists. It then builds a HolderBinder that picks a layout and weight
 * per column and fills cells from those lists. Last, it sizes the form, hands over the binder and
 * notifies it. Tapping a key cell reports that key through the document's callback. A question
 * icon marks keys listed in clickList.
 */
package com.landelia.android.activity.cyclopedia.holder

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.order.view.FormLayout
import com.landelia.android.view.recyclerview.holder.LinearHolder
import kotlinx.android.synthetic.main.item_wiki_detail_document.view.fl_content
import kotlinx.android.synthetic.main.item_wiki_detail_document.view.tv_title
import kotlinx.android.synthetic.main.item_wiki_detail_form_left.view.iv_question
import kotlinx.android.synthetic.main.item_wiki_detail_form_left.view.tv_content

class WikiDocumentHolder(context: Context) : LinearHolder(
    LayoutInflater.from(context).inflate(R.layout.item_wiki_detail_document, null)
) {

    /**
     * Rebuilt on every bind. The binder keeps the key list, value list and document from the
     * latest bind.
     */
    private var formBinder: FormLayout.HolderBinder? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val document = item as WikiDocumentHolder.Document

        if (!TextUtils.isEmpty(document.title)) {
            holder.itemView.tv_title.visibility = View.VISIBLE
            holder.itemView.tv_title.text = document.title
        } else {
            holder.itemView.tv_title.visibility = View.GONE
        }

        val map = document.map
        formBinder = null
        if (formBinder == null) {
            // Both lists are filled in the same loop, so index i in each belongs to the same map
            // entry. Their order is the HashMap's iteration order, which has no set sorting.
            val keyList = ArrayList<String>()
            val valueList = ArrayList<String>()
            for (entry in map.entries) {
                keyList.add(entry.key)
                valueList.add(entry.value)
            }
            // Left column shows the keys, right column the values
            formBinder = object : FormLayout.HolderBinder {
                // Item position 0 is the key column and uses the left layout; any other position
                // uses the right layout.
                override fun onViewCreate(colRowPos: Int, itemPos: Int): Int {
                    return if (itemPos == 0) R.layout.item_wiki_detail_form_left else R.layout.item_wiki_detail_form_right
                }

                override fun onWeight(itemPos: Int): Float {
                    // The key column gets weight 6 and the value column weight 4.
                    return if (itemPos == 0) 6f else 4f
                }

                override fun onBinding(colRowPos: Int, itemPos: Int, item: ViewGroup, parent: ViewGroup) {
                    when (itemPos) {
                        0 -> {
                            // Row position colRowPos indexes both lists. For example, with keys
                            // ["A","B"], row 1 shows "B" in the left cell and its value in the
                            // right cell.
                            item.tv_content.text = keyList[colRowPos]

                            item.setOnClickListener {
                                // The safe call means a Document with a null callback makes the
                                // cell clickable but does nothing on tap.
                                document.wikiDocumentHolderCallback?.onClick(keyList[colRowPos])
                            }

                            // The key matches if it equals any entry of clickList. The scan does
                            // not stop at the first hit, so duplicates in clickList give the same
                            // result. For example, with clickList ["A"], only row "A" shows the
                            // question icon.
                            var isClick = false
                            for (i in document.clickList) {
                                if (keyList[colRowPos] == i) {
                                    isClick = true
                                }
                            }
                            if (isClick) {
                                item.iv_question.visibility = View.VISIBLE
                            } else {
                                item.iv_question.visibility = View.GONE
                            }

                        }
                        1 -> {
                            // This reads tv_content through the left layout's synthetic import. It
                            // works only because the right layout also has a view with the
                            // tv_content id.
                            item.tv_content.text = valueList[colRowPos]
                        }
                    }
                }
            }
        }

        holder.itemView.fl_content.orientation = LinearLayout.VERTICAL
        // map.size and 2 are passed so that the row positions run 0 until map.size and the column
        // positions run 0 and 1, matching the indexing in onBinding. An empty map gives a form
        // with no rows.
        holder.itemView.fl_content.setColumnRow(map.size, 2)
        holder.itemView.fl_content.setBinder(formBinder ?: return)
        // This is called last, after the orientation, the shape and the binder are all set for
        // this bind.
        holder.itemView.fl_content.notifyDataChanged()
    }

    companion object {
        fun getHolder(context: Context): WikiDocumentHolder {
            return WikiDocumentHolder(context)
        }
    }

    /**
     * map holds the key-to-value rows. clickList names the keys that get a question icon. The
     * callback receives the key of any tapped key cell.
     */
    class Document(
        var title: String,
        var map: HashMap<String, String>,
        var wikiDocumentHolderCallback: WikiDocumentHolderCallback?,
        var clickList: ArrayList<String>
        )

    interface WikiDocumentHolderCallback {
        fun onClick(keyStr: String)
    }
}
