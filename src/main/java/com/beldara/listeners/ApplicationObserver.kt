/*
 * Patches the current user on the server each time the observed lifecycle reaches ON_STOP or
 * ON_START. The request carries the stored user ID and two null fields. Both handlers send the
 * same request and drop both the response and any error, so nothing local changes.
 */
package com.beldara.listeners

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.android.volley.Response
import com.android.volley.VolleyError
import com.beldara.BeldaraApplication
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.models.User
import com.beldara.sdk.api.requests.PatchUserRequest

class ApplicationObserver : LifecycleObserver {

    /**
     * These annotated callbacks run only after an instance has been registered with a Lifecycle
     * through addObserver.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    fun onBackground() {
        // The API client is fetched from the application singleton on each event instead of being
        // held in a field.
        val api = BeldaraApplication.get().api
        api.patchUser(PatchUserRequest(PrefsUtils.getCurrentUserID(), null, null),
            object: Response.Listener<User> {
                override fun onResponse(value: User?) {
                    // response is ignored
                }
            }, object: Response.ErrorListener {
                override fun onErrorResponse(e: VolleyError?) {
                    // error is ignored
                }
            }
        )
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    fun onForeground() {
        val api = BeldaraApplication.get().api
        api.patchUser(PatchUserRequest(PrefsUtils.getCurrentUserID(), null, null),
            object: Response.Listener<User> {
                override fun onResponse(value: User?) {
                    // response is ignored
                }
            }, object: Response.ErrorListener {
                override fun onErrorResponse(e: VolleyError?) {
                    // error is ignored
                }
            }
        )
    }
}
