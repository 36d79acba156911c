/*
 * Displays one user's avatar full screen, with a cancel button that navigates up. The user comes
 * from the "user_id" argument or, failing that, the current user. Picasso first tries the
 * "xxlarge" avatar from its cache only, and on error loads the "large" avatar. A fade is set as
 * the shared-element enter transition.
 */
package com.beldara.ui.modules.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import androidx.transition.TransitionInflater
import com.beldara.R
import com.beldara.sdk.Utils.PBLogger
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.utils.extensions.singleClick
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_fullscreen_image_view.view.*

class FullscreenImageViewFragment : BeldaraNavFragment(R.color.black) {
    override fun getFragmentTag(): String
        = "Profile Picture Screen"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = layoutInflater.inflate(R.layout.fragment_fullscreen_image_view, container, false)

        // With no arguments bundle, no user is looked up and no image is requested.
        arguments?.apply {
            // getLong returns 0 when "user_id" is absent, so a missing or non-positive id shows
            // the current user's avatar.
            val argUserId = this.getLong("user_id")
            val u = if(argUserId > 0) UserHelper().get(argUserId) else UserHelper().get(PrefsUtils.getCurrentUserID())

            // Show the cached extra-large avatar first; if it is not cached, load the large one instead
            Picasso.get().load(u!!.avatar_urls["xxlarge"]).networkPolicy(NetworkPolicy.OFFLINE).fit().centerInside().into(v.iv_userProfile, object: com.squareup.picasso.Callback {
                override fun onSuccess() {
                    if (v.iv_userProfile == null)
                        return
                }

                override fun onError(e: Exception?) {
                    if (v.iv_userProfile == null)
                        return

                    // This request sets no offline policy, so Picasso may fetch the "large" image
                    // over the network.
                    Picasso.get().load(u.avatar_urls["large"]).fit().centerInside().into(v.iv_userProfile, object : com.squareup.picasso.Callback {
                        override fun onSuccess() {
                            if (v.iv_userProfile == null)
                                return
                        }

                        override fun onError(e: Exception?) {
                            // If the fallback also fails, the error is only logged.
                            PBLogger.d("Error getting image")
                        }
                    })
                }
            })
        }

        v.btn_cancel.singleClick {
            // Uses the fragment's root view, which exists once onCreateView has returned and so
            // before any click.
            Navigation.findNavController(view!!).navigateUp()
        }

        sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(
            android.R.transition.fade)

        return v
    }
}
