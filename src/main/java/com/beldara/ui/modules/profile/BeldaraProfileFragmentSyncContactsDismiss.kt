/*
 * Click listener that only dismisses the dialog it was clicked in, so di must be non-null.
 */
package com.beldara.ui.modules.profile

import android.content.DialogInterface

internal object BeldaraProfileFragmentSyncContactsDismiss : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        di!!.dismiss()
    }

}
