/*
 * Hosts the app's bottom-tab navigation, where each tab owns its own navigation graph and the tabs
 * shown depend on the selected company's feature flags. onCreate or onRestoreInstanceState builds
 * the tabs and keeps a LiveData of the active NavController, which up-navigation, deep links from
 * notifications and the org-chart jump all go through. onStart may offer a notification opt-in
 * popup or schedule a background job, and onResume requests a one-time sync at most every 30
 * minutes. Background work runs in GlobalScope, so it is not cancelled when the activity goes
 * away.
 */
package com.beldara.ui.navigation

import android.accounts.Account
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SyncRequest
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import androidx.navigation.NavController

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pawegio.kandroid.runDelayed
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.databinding.ActivityBeldaraMainBinding
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.CompanyHelper
import com.beldara.sdk.api.helpers.DepartmentHelper
import com.beldara.sdk.api.helpers.GraphHelper
import com.beldara.ui.modules.orgchart.fragments.BeldaraOrgChartFragment
import com.beldara.utils.Constants
import com.beldara.utils.UIUtils

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BeldaraMainActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any other member reads it.
     */
    private lateinit var binding: ActivityBeldaraMainBinding
    /**
     * Holds the controller of whichever tab is selected; null until setupBottomNavigationBar has
     * run.
     */
    private var currentNavController: LiveData<NavController>? = null

    /**
     * Resolves the color resource with a null theme. Assigning systemUiVisibility replaces any
     * other UI flags rather than adding to them.
     */
    fun updateStatusBarColor(color: Int) { // color is a color resource id
        window.addFlags(0)
        window?.decorView?.apply {
            systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window?.apply {
            this.statusBarColor = resources.getColor(
                color,
                null
            )
        }
    }

    /**
     * Replacing the stored intent lets onResume, which runs after this, read the extras of the
     * newest launch.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * Wrapping the base context lets ViewPump intercept view inflation for this activity.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_beldara_main)
        // On recreation the tabs are set up in onRestoreInstanceState instead, once the fragment
        // manager has restored its fragments, so setup still runs exactly once per creation.
        if (savedInstanceState == null) setupBottomNavigationBar()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        setupBottomNavigationBar()
    }

    private fun setupBottomNavigationBar() {
        val bottomNavigationView = binding.bottomNavigation
        val menu = bottomNavigationView.menu

        val comp = CompanyHelper().get(PrefsUtils.getSelectedCompanyID())

        // Both who's-who tabs start hidden; at most one is shown again below.
        var cmdItem = menu.findItem(R.id.who_s_who_welcome_graph)
        cmdItem.isVisible = false
        cmdItem = menu.findItem(R.id.who_s_who_leaderboard_graph)
        cmdItem.isVisible = false

        if (comp.feature_data.faces_game_enabled) {
            val scores = BeldaraApplication.get().gameStateHelper.myState?.scores

            // The let block yields Unit, never null, so the null branch runs only when there is no
            // game state or no scores. Shown: scores of size 3 show the leaderboard tab; size 0 or
            // null shows the welcome tab.
            if (scores?.let {
                    if (scores.size > 0) {
                        menu.findItem(R.id.who_s_who_leaderboard_graph).isVisible = true
                    } else {
                        menu.findItem(R.id.who_s_who_welcome_graph).isVisible = true
                    }
                } == null) {
                menu.findItem(R.id.who_s_who_welcome_graph).isVisible = true
            }
        }

        if (!comp.feature_data.orgchart_enabled) {
            menu.findItem(R.id.org_chart_graph).isVisible = false
        }

        // One graph per bottom tab. Hidden menu items keep their graphs in this list.
        val navGraphIds = listOf(
            R.navigation.dashboard_graph,
            R.navigation.calendar_graph,
            R.navigation.org_chart_graph,
            R.navigation.who_s_who_welcome_graph,
            R.navigation.who_s_who_leaderboard_graph
        )

        // Setup the bottom navigation view with a list of navigation graphs
        currentNavController = bottomNavigationView.setupWithNavController(
            navGraphIds = navGraphIds,
            fragmentManager = supportFragmentManager,
            containerId = R.id.nav_host_container,
            intent = intent
        )
    }

    override fun onSupportNavigateUp(): Boolean {
        return currentNavController?.value?.navigateUp() ?: false
    }

    override fun onStart() {
        super.onStart()
        val scope = GlobalScope
        // The popup is offered only when the notify-shown flag is unset and
        // UIUtils.getFirstLoading returns false. Otherwise the job is scheduled after a 10-second
        // delay.
        if (!UIUtils.getNotifyShown() && !UIUtils.getFirstLoading()) {
            val dataMe =
                GraphHelper().getReportsToGraphFromDataID(PrefsUtils.getCurrentUserID())
            if (dataMe != null) {
                // Looks for graph rows whose parent is the current user's reports-to entry; a
                // non-null result triggers the popup.
                val managerData = GraphHelper().getAll(
                    "parent_id=? AND predicate=?",
                    arrayOf(dataMe.id.toString(), "reports_to")
                )
                if (managerData != null) {
                    showNotificationInfo()
                }
            }
        } else {
            scope.launch {
                delay(10000)
                UIUtils.scheduleJob(applicationContext)
            }
        }

        DepartmentHelper().createDepartmentTree()
        // Runs on every start, after the popup check above has read the flag.
        UIUtils.setFirstLoading()

    }

    /**
     * Starts at 0, so the first resume of each activity instance always syncs.
     */
    private var lastSyncTime: Long = 0

    override fun onResume() {
        super.onResume()

        intent?.extras?.apply {
            // A positive user_id extra opens that user's profile, passing the whole extras bundle
            // as navigation arguments.
            if (getLong("user_id", 0L) > 0L) {
                currentNavController?.value?.navigate(
                    R.id.action_to_beldaraProfileFragment,
                    this
                )

                // close the notification for this beldara.
                getSystemService(NOTIFICATION_SERVICE)?.apply {
                    this as NotificationManager
                    // Cancels both the notification tagged "anniversary" and the untagged one,
                    // each with the user id as its notification id.
                    cancel("anniversary", getLong("user_id", 0L).toInt())
                    cancel((getLong("user_id", 0L).toInt()))
                }
                // Removing the extra keeps later resumes from opening the profile again.
                intent.removeExtra("user_id")
            }
        }

        // Performing Sync Once here, at most every 30 minutes.
        if (TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - lastSyncTime) > 30) {
            lastSyncTime = System.currentTimeMillis()
            val scope = GlobalScope
            scope.async {
                performSyncOnce()
            }
        }
    }

    /**
     * Asks for one manual, expedited sync of the account for the app's provider authority and for
     * contacts. Both requests share the same account and extras.
     */
    private fun performSyncOnce() {
        val bundle = Bundle()
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)
        var companyName = PrefsUtils.getSelectedCompanyName()
        // With no selected company name, the sync account falls back to the name "Beldara".
        if (companyName.isNullOrEmpty()) companyName = "Beldara"
        val account = Account(companyName, Constants.ACCOUNT_TYPE)
        val request: SyncRequest = SyncRequest.Builder()
            .syncOnce()
            .setSyncAdapter(account, "com.beldara.sdk.providers.BeldaraContentProvider")
            .setExtras(bundle)
            .build()
        val request2: SyncRequest = SyncRequest.Builder()
            .syncOnce()
            .setSyncAdapter(account, "com.android.contacts")
            .setExtras(bundle)
            .build()
        ContentResolver.requestSync(request)
        ContentResolver.requestSync(request2)
    }

    private fun showNotificationInfo() {
        // Set before the popup appears, so onStart does not offer it again.
        UIUtils.setNotifyShown(true)
        val scope = GlobalScope
        scope.launch {
            val inflatedView = layoutInflater.inflate(
                R.layout.activity_home_notification_popup,
                null
            )
            val btnNo: Button = inflatedView.findViewById(R.id.notify_no)
            val btnYes: Button = inflatedView.findViewById(R.id.notify_yes)
            val popupWindow = PopupWindow(
                inflatedView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            btnNo.setOnClickListener {
                UIUtils.setIsNotifyEnabled(false)
                popupWindow.dismiss()
            }

            btnYes.setOnClickListener {
                UIUtils.setIsNotifyEnabled(true)
                popupWindow.dismiss()
                // After opting in, the job is scheduled two seconds later.
                scope.launch {
                    delay(2000)
                    UIUtils.scheduleJob(applicationContext)
                }
            }

            // Shows the popup full-size and centred over the activity's content view.
            runOnUiThread {
                popupWindow.showAtLocation(this@BeldaraMainActivity.findViewById<View>(android.R.id.content), Gravity.CENTER, 0, 0);
            }
        }.start()
    }

    fun toggleBottomNavigation(visible: Boolean) {
        // resource id of the bottom navigation view
        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // GONE removes the bar from layout, so the host container can take its space.
        bottomNavigation.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Selecting the org-chart tab switches graphs. The 250 ms delay gives the tab's nav host time
     * to attach before its first child fragment is cast to BeldaraOrgChartFragment and told which
     * graph id to focus.
     */
    fun switchToOrgChartWithFocuedGraph(graphID: Long) {
        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bottomNavigation.selectedItemId = R.id.org_chart_graph

        runDelayed(250L) {
            val fragment = supportFragmentManager.findFragmentById(R.id.nav_host_container)
            fragment?.apply {
                val children = childFragmentManager.fragments
                (children[0] as BeldaraOrgChartFragment).setFocusedId(graphID)
            }
        }
    }
}
