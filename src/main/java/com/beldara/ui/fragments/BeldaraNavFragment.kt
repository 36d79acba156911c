/*
 * Gives navigation-graph fragments shared back handling and lifecycle hooks, so subclasses only
 * supply getFragmentTag. onActivityCreated registers a back callback, onStart recolors the status
 * bar and onResume reports the screen. Because the report sits in onResume, it is sent again each
 * time the fragment returns to the foreground.
 */
package com.beldara.ui.fragments

import android.content.Context
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.beldara.R
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.AnalyticsHelper

/**
 * Base for navigation-graph screens. It applies statusBarColor when hosted by
 * BeldaraMainActivity and reports a screen event named by getFragmentTag.
 */
abstract class BeldaraNavFragment(val statusBarColor: Int) : Fragment() {

    /**
     * Open so subclasses can change the styling; under any other host activity nothing happens.
     */
    open fun setStatusBarStyle() {
        val currentActivity = this.activity
        if (currentActivity is BeldaraMainActivity) {
            currentActivity.updateStatusBarColor(statusBarColor)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tied to viewLifecycleOwner, so the callback is removed when the fragment's view is
        // destroyed, and it starts enabled.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // With no view the press is still consumed and nothing happens.
                view?.let {
                    val navController = Navigation.findNavController(view!!)
                    when(navController.currentDestination?.id) {
                        // These destinations close the activity instead of popping; any other
                        // destination, or a null id, pops the back stack.
                        R.id.menu_search, R.id.org_chart_fragment, R.id.leaderboardFragment, R.id.out_of_office_fragment -> activity?.finish()
                        else -> navController.popBackStack()
                    }
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        setStatusBarStyle()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsHelper.sendScreenEvent(activity as Context?, getFragmentTag())
    }

    abstract fun getFragmentTag(): String
}
