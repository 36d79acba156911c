/*
 * Turns calendar navigation requests into screen launches. presentCreateStatus starts the
 * add-status activity from the context of the view it is given.
 */
package com.beldara.ui.modules.calendar

import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment

import com.beldara.ui.modules.status.BeldaraAddStatusActivity

class CalendarRouter : CalendarInterfaces.PresenterToRouter {
    override fun createModule(): Fragment {
        TODO("not implemented")
    }

    override fun presentActionSheet() {
        TODO("not implemented")
    }

    override fun presentCreateStatus(view: View) {
        // Takes the context from the view that was passed in, so the router holds no Activity
        // reference.
        val intent = Intent(view.context, BeldaraAddStatusActivity::class.java)
        // Always puts the integer 0 under the "TYPE" key.
        intent.putExtra("TYPE", 0)
        view.context.startActivity(intent)
    }

    override fun presentUpdateStatus() {
        TODO("not implemented")
    }

    override fun presentStatusListFragment() {
        TODO("not implemented")
    }

    override fun presentBirthdayListFragment() {
        TODO("not implemented")
    }

    override fun presentAnniversaryListFragment() {
        TODO("not implemented")
    }

    override fun presentNewHireListFragment() {
        TODO("not implemented")
    }
}
