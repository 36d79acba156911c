/*
 * Shows the not-enough-players screen in the game's aqua colours. It hosts an
 * FGNotEnoughUsersFragment built with the name of the currently selected company. The fragment is
 * added only on first creation, because after recreation the fragment manager restores the
 * existing one.
 */
package com.beldara.ui.modules.faces.activities

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.helpers.BeldaraBaseActivity
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.models.Group
import com.beldara.ui.modules.faces.fragments.FGNotEnoughUsersFragment

class FGNotEnoughUsersActivity : BeldaraBaseActivity(), FGNotEnoughUsersFragment.OnPlayAnywaySelected {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_not_enough_users)

        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.faces_game_aqua, null)))

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().statusBarColor = resources.getColor(R.color.faces_game_aqua, null)

        if (savedInstanceState == null) {

            val app = BeldaraApplication.get()

            // The company is looked up by the ID stored in PrefsUtils, and only its name is passed
            // on to the fragment's constructor.
            var companyName = app.companyHelper.get(PrefsUtils.getSelectedCompanyID()).name

            var fragment =  FGNotEnoughUsersFragment(companyName);

            supportFragmentManager.beginTransaction().add(R.id.container, fragment).commit()
        }
    }

    override fun playAnywayForGroup(group: Group) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun description(): String {
        return "Who's Who Not Enough Users Screen"
    }
}
