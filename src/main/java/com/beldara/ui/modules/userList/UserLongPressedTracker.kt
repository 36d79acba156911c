/*
 * Click handler usable wherever a (Context, String) callback is expected; it sends a fixed
 * long-press analytics event and ignores the user ID.
 */
package com.beldara.ui.modules.userList

import android.content.Context
import com.beldara.utils.AnalyticsHelper

internal object UserLongPressedTracker : Function2<Context, String, Unit> {

    override fun invoke(context: Context, userID: String) {
        AnalyticsHelper.sendTrack(context, "Mobile User List Screen Item Long Pressed")
    }
}
