/*
 * Serializable project or order card data carried by messages; type starts at 1 unless set.
 */
package com.landelia.android.activity.message.model

import java.io.Serializable

class MessageOfProjectModel : Serializable {
    var itemId = 0
    var itemType = 0
    var itemName = ""
    var kindName = ""
    var price = ""
    var itemPicturePath = ""
    var hospitalName = ""
    var orderId = ""
    var orderNo = ""
    var type = 1
}
