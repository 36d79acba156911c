/*
 * Hosts the profile editing screen. Before the layout is set it identifies the user for analytics
 * and colours the status bar from an optional "STATUS" colour resource extra. It then adds a
 * BeldaraProfileEditFragment that carries the "selected_tab" extra, which defaults to 1. A screen
 * event is sent once setup finishes, and a back press records a cancel event after the normal back
 * handling.
 */
package com.beldara.ui.modules.editprofile

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.beldara.R
import com.beldara.utils.AnalyticsHelper
import com.segment.analytics.Analytics

class ProfileEditActivity : AppCompatActivity() {

    private var mPosition = 0

    lateinit var beldaraProfileEditFragment: BeldaraProfileEditFragment

    override fun onCreate(savedInstanceState: Bundle?) {

        AnalyticsHelper.indentifyUser(this)

        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        var statusColor = intent.getIntExtra("STATUS", 0)

        // A STATUS of 0 or less falls back to header_blue, and so does a missing extra, which
        // reads as 0. Any positive value is used as a colour resource id.
        if (statusColor > 0) {
            window.statusBarColor = resources.getColor(statusColor, null)
        } else {
            window.statusBarColor = resources.getColor(R.color.header_blue, null)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_edit)

        val selectedTab : Int = intent.getIntExtra("selected_tab", 1);

        beldaraProfileEditFragment = BeldaraProfileEditFragment().apply {
            arguments = Bundle().apply {
                putInt("selected_tab", selectedTab)
            }
        }
        supportFragmentManager.beginTransaction().add(R.id.container, beldaraProfileEditFragment).commit()

        AnalyticsHelper.sendScreenEvent(this, "Edit Profile Screen");
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Analytics.with(baseContext).track("Mobile Edit Profile Canceled");
    }

}
