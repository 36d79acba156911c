/*
 * Identifies the signed-in user to Crashlytics, Segment and Zendesk, and sends Segment screen and
 * track events. Here `Analytics` is the imported Segment client, not the Analytics constants
 * object in this package. indentifyUser builds Segment traits from prefs and UIUtils counters. On
 * the first sign-in it also adds a first-login trait and sends a "Mobile First Signin" event.
 * sendScreenEvent and sendTrack both pass their properties through addExtraProeprties before
 * sending.
 */
package com.beldara.utils

import android.content.Context

import com.crashlytics.android.Crashlytics
import com.beldara.sdk.Utils.DateUtils
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.UserHelper
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits

import java.util.Calendar

import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk

object AnalyticsHelper {

    /**
     * Does nothing when the stored user id is 0 or below, or when the lookup returns null. Only
     * the id, email and name fields are requested.
     */
    fun indentifyUser(context: Context) {
        if (PrefsUtils.getCurrentUserID() > 0) {
            val user = UserHelper().get(
                    PrefsUtils.getCurrentUserID(),
                    arrayOf("_id", "email", "first_name", "last_name"))
            user?.let {
                it.email?.let {
                    Crashlytics.setUserEmail(it)
                }
                Crashlytics.setUserName(it.name)
                Crashlytics.setUserIdentifier("${PrefsUtils.getCurrentUserID()}")
                val userId = "${PrefsUtils.getCurrentUserID()}"

                val traits = Traits()
                traits.put("email", user.email)
                traits.put("sync_all_contacts", PrefsUtils.getIsSyncEnabled())

                val currentDate = Calendar.getInstance()
                traits.put("android_last_seen", DateUtils.stringFromDate(currentDate.time))

                // When roles is null, the comparison with true is false, so no admin trait is
                // added.
                if (user.roles?.contains("company_admin") == true) {
                    traits.put("company_admin", true)
                }
                
                if (UIUtils.getFacesGameLaunchCount() > 0) {
                    traits.put("whos_who_round_count", UIUtils.getFacesGameLaunchCount())
                }

                // The flag is set first, so later calls take the else branch. Identify runs before
                // the track call, so the first-signin event follows the identified user.
                if (!UIUtils.getFirstSign()) {
                    UIUtils.setFirstSign()
                    val currentDate = Calendar.getInstance()
                    traits.put("android_first_login", DateUtils.stringFromDate(currentDate.time))
                    Analytics.with(context).identify(userId, traits, null)
                    sendTrack(context, "Mobile First Signin")
                } else {
                    Analytics.with(context).identify(userId, traits, null)
                }

                val zenDeskIdentify = AnonymousIdentity.Builder()
                        .withEmailIdentifier(user.email)
                        .withNameIdentifier(user.name)
                        .build()

                Zendesk.INSTANCE.setIdentity(zenDeskIdentify)
            }

        }
    }

    @JvmOverloads
    fun sendScreenEvent(context: Context?, screenName: String, properties: Properties = Properties()) {
        addExtraProeprties(properties)
        Analytics.with(context).screen(screenName, properties)
    }

    @JvmOverloads
    fun sendTrack(context: Context?, event: String, properties: Properties = Properties()) {
        addExtraProeprties(properties)
        Analytics.with(context).track(event, properties)
    }

    /**
     * Changes the caller's Properties object in place. The category is always set, and company_id
     * is added only when the selected company id is above 0.
     */
    private fun addExtraProeprties (properties: Properties) {
        properties.putCategory("Mobile")

        if (PrefsUtils.getSelectedCompanyID() > 0) {
            properties.put("company_id", PrefsUtils.getSelectedCompanyID())
        }
    }
}
