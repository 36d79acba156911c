/*
 * Shows the scoring tip with the selected company's name filled into its text, and closes it by
 * navigating up when the view is tapped. While it is resumed inside BeldaraMainActivity, it hides
 * the bottom navigation.
 */
package com.beldara.ui.modules.faces.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.beldara.R
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.CompanyHelper
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.extensions.singleClick

class FGToolTipFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_faces_game_toolip, container, false)

        var tools = resources.getString(R.string.faces_game_scoring_tip_desc)
        val company = CompanyHelper().get(PrefsUtils.getSelectedCompanyID())
        val name = company.name
        // Every "<company_name>" marker in the string resource is replaced by the name of the
        // company selected in prefs.
        tools = tools.replace("<company_name>", name)
        view.findViewById<TextView>(R.id.description).setText(tools)

        // The listener is on the root view, so a tap anywhere on the tip closes it.
        view.singleClick {
            Navigation.findNavController(view).navigateUp()
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        val activity = getActivity()

        /// show/hide bottom toolbar
        if (activity is BeldaraMainActivity) {
            activity.toggleBottomNavigation(false)
        }
    }
}
