/*
 * Handles the result of loading the profile header image with Picasso. On success the image opens
 * a fullscreen view on tap, and its bitmap goes to the fragment's getDominantColors on a
 * background thread. On failure the tap action is removed, the default avatar is shown and the
 * "large" avatar URL is loaded once more, which runs the same colour step if it works. Every path
 * calls requireView, so the fragment must still have a view when Picasso calls back.
 */
package com.beldara.ui.modules.profile

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import androidx.navigation.Navigation
import androidx.navigation.fragment.FragmentNavigatorExtras
import com.pawegio.kandroid.runAsync
import com.beldara.R
import com.beldara.layouts.RoundedImageView
import com.beldara.sdk.Utils.PBLogger
import com.beldara.utils.extensions.singleClick
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

internal class BeldaraProfileFragmentHeaderImageCallback(private val fragment: BeldaraProfileFragment) : Callback {
    override fun onSuccess() {
        if (fragment.requireView().findViewById<RoundedImageView>(R.id.header_profile_image) == null) {
            return
        }
        fragment.requireView().findViewById<RoundedImageView>(R.id.header_profile_image).singleClick {
            // The image is paired with the name "transitionUserProfile", so the destination needs
            // the same transition name to animate from it as a shared element.
            val extras = FragmentNavigatorExtras(
                    fragment.requireView().findViewById<RoundedImageView>(R.id.header_profile_image) to "transitionUserProfile"
            )

            var bundle = Bundle()
            // The profile user's id is passed under "user_id", so mUser must be set by the time
            // the image is tapped.
            bundle.putLong("user_id",fragment.mUser!!.id)
            Navigation.findNavController(fragment.view!!).navigate(R.id.action_beldaraProfileFragment_to_fullscreenImageView, bundle, null, extras)
        }

        // The cast assumes Picasso left a BitmapDrawable in the view, and the bitmap is taken here
        // before the colour work moves off this thread.
        val bitmap = (fragment.requireView().findViewById<RoundedImageView>(R.id.header_profile_image).drawable as BitmapDrawable).bitmap

        com.pawegio.kandroid.runAsync {
            fragment.getDominantColors(bitmap)
        }
    }

    override fun onError(e: Exception?) {
        if (fragment.requireView().findViewById<RoundedImageView>(R.id.header_profile_image) == null) {
            return
        }

        // An empty handler replaces the earlier tap action, so the fallback avatar does not open
        // the fullscreen view.
        fragment.requireView().findViewById<RoundedImageView>(R.id.header_profile_image).singleClick {

        }

        fragment.requireView().findViewById<RoundedImageView>(R.id.header_profile_image).setImageDrawable(
                fragment.resources.getDrawable(R.drawable.avatar_default, null)
        )

        // The second attempt uses the "large" entry of avatar_urls and shows the default avatar as
        // a placeholder while it loads.
        Picasso.get()
                .load(fragment.mUser!!.avatar_urls["large"])
                .placeholder(fragment.resources.getDrawable(R.drawable.avatar_default, null))
                .into(fragment.requireView().findViewById<RoundedImageView>(R.id.header_profile_image) , object : Callback {
                    override fun onSuccess() {
                        if (fragment.requireView().findViewById<RoundedImageView>(R.id.header_profile_image) == null) {
                            return
                        }

                        val bitmap = (fragment.requireView().findViewById<RoundedImageView>(R.id.header_profile_image).drawable as BitmapDrawable).bitmap

                        runAsync {
                            fragment.getDominantColors(bitmap)
                        }
                    }

                    override fun onError(e: Exception?) {
                        PBLogger.d("Error getting image")
                    }

                })
    }
}
