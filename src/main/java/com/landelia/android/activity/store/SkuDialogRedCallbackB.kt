/*
 * When GetAllRedCallback fires, closes the loading dialog and, if the activity has a
 * currentModel1, shows the SKU dialog for it.
 */
package com.landelia.android.activity.store

import com.landelia.android.activity.store.manager.StoreDetailsViewManager

class SkuDialogRedCallbackB(private val activity: StoreDetailsMainActivity2) : StoreDetailsViewManager.Companion.GetAllRedCallback {
    override fun callback() {
        activity.loadingDialog.dismiss()
        // Copied into a local so the null check smart-casts; if it is null, only the dialog is
        // closed.
        val target = activity.currentModel1
        if (target != null) {
            activity.showSkuDialog(target)
        }
    }
}
