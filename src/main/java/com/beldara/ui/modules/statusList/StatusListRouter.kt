/*
 * Creates the presenter for a status list view and opens the add-status activity with a TYPE extra
 * of 0, started from the given view's context.
 */
package com.beldara.ui.modules.statusList

import android.content.Intent
import android.view.View
import com.beldara.ui.modules.status.BeldaraAddStatusActivity

class StatusListRouter: StatusListInterfaces.PresenterToRouter {
    override fun createModule(view: StatusListView): StatusListInterfaces.ViewToPresenter  = StatusListPresenter(view)

    override fun presentCreateStatus(view: View) {
        val intent = Intent(view.context, BeldaraAddStatusActivity::class.java)
        intent.putExtra("TYPE", 0)
        view.context.startActivity(intent)
    }
}
