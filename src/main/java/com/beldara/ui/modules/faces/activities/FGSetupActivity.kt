/*
 * Builds the round-picking grid for the faces game and starts the chosen round. Each onResume runs
 * updateUI on a background thread, which runs database counts to decide which round tiles to offer
 * and then installs a two-column grid on the UI thread. Tapping Team, Location or Department
 * pushes FGGroupTeamFragment to pick a group, and that fragment reports back through
 * onGroupSelected or playAnywayForGroup. Other rounds launch FGSimpleRound directly. mRoundType
 * carries the tapped round from the tap to the group callback, and mPendingPop carries a failed
 * back-stack pop to the next onResume.
 */
package com.beldara.ui.modules.faces.activities

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.WindowManager

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pawegio.kandroid.runAsync
import com.pawegio.kandroid.runDelayed
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.helpers.BeldaraBaseActivity
import com.beldara.sdk.Utils.DateUtils
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.DepartmentHelper
import com.beldara.sdk.api.models.Group
import com.beldara.ui.modules.faces.activities.rounds.FGSimpleRound
import com.beldara.ui.modules.faces.adapters.FGSetupListAdapter
import com.beldara.ui.modules.faces.fragments.FGGroupTeamFragment
import com.beldara.ui.modules.faces.fragments.FGNotEnoughUsersFragment
import com.beldara.utils.Constants.RoundType
import com.beldara.utils.UIUtils

import ezvcard.util.StringUtils

import java.util.ArrayList

import khronos.Dates
import khronos.days
import khronos.minus

/**
 * Passes itself to FGGroupTeamFragment, so that fragment's group-selected and play-anyway
 * callbacks come back to this activity.
 */
class FGSetupActivity : BeldaraBaseActivity(), FGGroupTeamFragment.OnGroupSelected, FGNotEnoughUsersFragment.OnPlayAnywaySelected {
    private var mBackPressed: Long = 0
    /**
     * Set only when the delayed pop in playAnywayForGroup throws, and cleared when onResume
     * retries it.
     */
    private var mPendingPop = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_faces_game_setup)

        (getSupportActionBar())?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.faces_game_aqua, null)))
        // On Android the status bar colour takes effect only while this flag is set.
        with(getWindow()) {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = resources.getColor(R.color.faces_game_aqua, null)
        }

        // Runs on every creation, including recreation after a configuration change.
        UIUtils.setFacesGameLaunchCount()
        // The round whose group picker is showing, when the screen is rebuilt.
        savedInstanceState?.getSerializable("GAME_ROUND_TYPE")?.let { mRoundType = it as RoundType }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same key that onCreate reads back and that is sent to FGSimpleRound as an
        // extra.
        outState.putSerializable("GAME_ROUND_TYPE", mRoundType)
    }


    fun setActionBarTitle(title: String) {
        val actionBar = supportActionBar
        if (actionBar != null) {
            // The title is wrapped in a font tag so the action bar shows it in white.
            actionBar.title = Html.fromHtml("<font color='#ffffff'>" + title + "</font>")
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

        }
        return super.onOptionsItemSelected(item)

    }

    override fun onResume() {
        super.onResume()
        // Retries the picker pop that threw earlier, so the user comes back to the round grid and
        // not to the group picker.
        if (mPendingPop) {
            mPendingPop = false
            supportFragmentManager.popBackStack()
        }
        // updateUI runs database queries, so it runs off the main thread and posts its view
        // changes back with runOnUiThread; the grid is rebuilt on each resume.
        runAsync {
            updateUI()
        }
    }

    private var TIME_INTERVAL = 200

    var mRoundType = RoundType.Everyone

    /**
     * Builds the tiles in a fixed order: Everyone is always first, then NewHires, UnknownPeople,
     * Location, Department and Team, each only when its check passes.
     */
    fun updateUI() {
        runOnUiThread { setActionBarTitle("Pick a Group ") }

        var gameRounds = ArrayList<RoundType>()
        gameRounds.add(RoundType.Everyone)


        val gameStateHelper = BeldaraApplication.get().gameStateHelper
        val myState = gameStateHelper.myState


        // A user who has an avatar, is not the current user, and whose start_date is later than 30
        // days before today counts as a new hire.
        val startDate = DateUtils.stringFromDate(Dates.today.minus(30.days))

        val newHires = BeldaraApplication.get().userHelper
            .countOfEntities(String.format("avatar_urls NOT NULL AND %s != %d AND start_date > \"%s\"",
                    "_id", PrefsUtils.getCurrentUserID(), startDate), null)
        if (newHires > 0)
            gameRounds.add(RoundType.NewHires)



        var peoplesICanRecognize = 0
        // With no known users recorded, UnknownPeople is offered without a query. Otherwise it
        // needs at least one other user with an avatar outside the known list; for example, known
        // users 3 and 7 give "_id NOT IN (3,7)".
        if(myState != null && myState.knownUsers() != null && myState.knownUsers().size > 0) {
            var sqlWhereIn = "avatar_urls NOT NULL AND _id != " + PrefsUtils.getCurrentUserID() + " AND _id NOT IN (" + StringUtils.join(myState.knownUsers(), ",") + ")"
            peoplesICanRecognize = BeldaraApplication.get().userHelper.countOfEntities(sqlWhereIn, null)

        } else {
            gameRounds.add(RoundType.UnknownPeople)
        }

        if (peoplesICanRecognize > 0)
            gameRounds.add(RoundType.UnknownPeople)

        val countLocations = BeldaraApplication.get().groupHelper.countOfVisibileLocations()
        // With exactly one visible location, the tile appears only if that location has another
        // member with an avatar. With two or more locations it appears without that check, and
        // with zero it never appears.
        if (countLocations == 1) {
            val locs = BeldaraApplication.get().groupHelper.getAllVisibileLocations(arrayOf("user_ids"))
            var userIds = locs.first()
            if(userIds.user_ids != null && userIds.user_ids.size > 0) {

                val sqlWhereIn = "avatar_urls NOT NULL AND _id != " + PrefsUtils.getCurrentUserID() + " AND _id IN (" + StringUtils.join(userIds.user_ids, ",") + ")"
                var ressult = BeldaraApplication.get().userHelper.getAll(sqlWhereIn, null)
                //check if we have enough data for selected group
                if (ressult != null && ressult.isNotEmpty()) {
                    gameRounds.add(RoundType.Location)
                }
            }
        } else if (countLocations > 1){
            gameRounds.add(RoundType.Location)
        }

        val departmentHelper = DepartmentHelper()
        val countDepartments = departmentHelper.countOfEntities()

        // Uses the same one-versus-many rule as locations; the single department's id is looked up
        // as a group to get its members.
        if (countDepartments == 1) {
            val invisibile = departmentHelper.getAll(null, null)!!
            var department = invisibile.first()
            val group = BeldaraApplication.get().groupHelper.get(department.id.toLong())
            val ids = group.user_ids
            if(ids != null && ids.size > 0) {

                val sqlWhereIn = "avatar_urls NOT NULL AND _id != " + PrefsUtils.getCurrentUserID() + " AND _id IN (" + StringUtils.join(group.user_ids, ",") + ")"
                var ressult = BeldaraApplication.get().userHelper.getAll(arrayOf("_id"), sqlWhereIn, null)
                //check if we have enough data for selected group
                if (ressult != null && ressult.isNotEmpty()) {
                    gameRounds.add(RoundType.Department)
                }
            }

        } else if (countDepartments > 1){
            gameRounds.add(RoundType.Department)
        }

        val countOfGroups = BeldaraApplication.get().groupHelper.countOfVisibileGroups()
        // Uses the same one-versus-many rule for visible groups, which gives the Team tile.
        if (countOfGroups == 1) {
            val invisibile = BeldaraApplication.get().groupHelper.getAllVisibileGroups(arrayOf("user_ids"))
            var userIds = invisibile.first()
            if(userIds.user_ids != null && userIds.user_ids.size > 0) {

                val sqlWhereIn = "avatar_urls NOT NULL AND _id != " + PrefsUtils.getCurrentUserID() + " AND _id IN (" + StringUtils.join(userIds.user_ids, ",") + ")"
                var ressult = BeldaraApplication.get().userHelper.getAll(arrayOf("_id"), sqlWhereIn, null)
                //check if we have enough data for selected group
                if (ressult != null && ressult.isNotEmpty()) {
                    gameRounds.add(RoundType.Team)
                }
            }

        } else if (countOfGroups > 1){
            gameRounds.add(RoundType.Team)
        }


        val gridLayoutMgr = GridLayoutManager(this, 2)
        val mAdapter = FGSetupListAdapter(this, gameRounds)
        // The round is stored before branching because playAnywayForGroup reads mRoundType later,
        // when the group picker calls back.
        mAdapter.onItemClickListener = { view, roundType ->
            mRoundType = roundType

            when (roundType) {
                RoundType.Team, RoundType.Location, RoundType.Department -> {
                    // The picker is added above R.id.main and placed on the back stack, so Back or
                    // the delayed pop removes it and shows the grid again.
                    var fragment = FGGroupTeamFragment(roundType, this)
                    supportFragmentManager.beginTransaction()
                            .add(R.id.main, fragment)
                            .addToBackStack(FGGroupTeamFragment::class.simpleName)
                            .commit()
                }
                else -> {
                    // These rounds start with only the round type and no group extra.
                    val bundle = Bundle()
                    bundle.putSerializable("GAME_ROUND_TYPE", roundType)
                    val gameRoundIntent = Intent(this, FGSimpleRound::class.java)
                    gameRoundIntent.putExtras(bundle)
                    startActivity(gameRoundIntent)
                }
            }
        }


        // The layout manager and adapter are set together on the UI thread after the background
        // checks finish.
        runOnUiThread {
            findViewById<RecyclerView>(R.id.listView).layoutManager = gridLayoutMgr
            findViewById<RecyclerView>(R.id.listView).adapter = mAdapter
        }
    }


    /**
     * Both fragment callbacks start the round in the same way.
     */
    override fun onGroupSelected(group: Group) {
        playAnywayForGroup(group)
    }

    /**
     * Sends the chosen group together with the round type recorded in the tap handler.
     */
    override fun playAnywayForGroup(group: Group) {
        val bundle = Bundle()
        bundle.putSerializable("GAME_GROUP", group)
        bundle.putSerializable("GAME_ROUND_TYPE", mRoundType)
        val gameRoundIntent = Intent(this, FGSimpleRound::class.java)
        gameRoundIntent.putExtras(bundle)
        startActivity(gameRoundIntent)

        // The picker is popped 500 ms after the round starts, so coming back lands on the round
        // grid. If the pop throws, it is printed and retried on the next resume.
        runDelayed(500) {
            class SingleRunnable : Runnable {
                override fun run() {
                    try {
                        // Removes the top back-stack entry, which is the group picker pushed when
                        // a group round was tapped.
                        supportFragmentManager.popBackStack()
                    } catch (e: Exception) {
                        mPendingPop = true
                        e.printStackTrace()
                    }
                }
            }

            runOnUiThread(SingleRunnable())
        }
    }

    override fun description(): String {
        return "Who's Who Round Selection Screen"
    }
}
