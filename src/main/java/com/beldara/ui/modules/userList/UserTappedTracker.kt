/*
 * Click handler of type (Context, String) -> Unit that sends a fixed tap analytics event and
 * ignores the user ID.
 */
package com.beldara.ui.modules.userList

import android.content.Context
import com.beldara.utils.AnalyticsHelper

internal object UserTappedTracker : Function2<Context, String, Unit> {

    override fun invoke(context: Context, userID: String) {
        AnalyticsHelper.sendTrack(context, "Mobile User List Screen Item Tapped")
    }
}
