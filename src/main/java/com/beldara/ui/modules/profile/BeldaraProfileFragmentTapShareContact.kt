/*
 * Runs shareContact in a GlobalScope coroutine and suspends until it finishes. It then closes the
 * progress dialog, but only if the dialog is still showing.
 */
package com.beldara.ui.modules.profile

import android.app.ProgressDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal suspend inline fun BeldaraProfileFragment.tapShareContact(progressDialog:ProgressDialog): Unit {
    var task = GlobalScope.launch {
        shareContact()
    }
    task.join()
    if (progressDialog.isShowing) {
        progressDialog.dismiss()
    }
}
