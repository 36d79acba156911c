/*
 * Shows the game leaderboard: the top game states by score go into a list, and the current user's
 * place and points appear in styled text above it. onResume starts two CursorLoaders, one for game
 * states and one for users, and asks the api for game states and then the user's own state. Each
 * loader delivery ends in updatePointsAndPosition, which queries gameStateHelper again with the
 * same filter and order instead of reading the delivered cursor. onCreateView must run before any
 * delivery, because onLoadFinished dereferences the adapter it creates.
 */
package com.beldara.ui.modules.faces.fragments

import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.lb.auto_fit_textview.AutoResizeTextView
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.layouts.SimpleDividerItemDecoration
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.providers.BeldaraContentProvider
import com.beldara.transformations.CircleTransform
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.modules.faces.activities.FGNoPhotoActvity
import com.beldara.ui.modules.faces.activities.FGNotEnoughUsersActivity
import com.beldara.ui.modules.faces.activities.FGSetupActivity
import com.beldara.ui.modules.faces.adapters.FGLeaderboardListAdapter
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.TopAlignSuperscriptSpan
import com.beldara.utils.UIUtils
import com.beldara.utils.extensions.singleClick
import com.squareup.picasso.Picasso

class LeaderboardFragment : BeldaraNavFragment(R.color.faces_game_aqua), LoaderManager.LoaderCallbacks<Cursor> {

    companion object {
        /**
         * JvmStatic lets Java callers read the tag through a static getter, and the private setter
         * keeps it read-only outside this class.
         */
        @JvmStatic
        var TAG = "Leaderboard Screen"
            private set
    }

    override fun getFragmentTag() = "Leaderboard Screen"

    override fun setStatusBarStyle() {
        activity?.window?.addFlags(0)
        // Throws when the fragment has no activity, window or decor view, so this must only run
        // while attached.
        var flags = activity?.window?.decorView?.systemUiVisibility ?: throw NullPointerException()
        // Clears the light-status-bar flag, so the icons stay light however often this runs.
        flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        activity?.window?.decorView?.systemUiVisibility = flags
        // The status bar takes the same color that is passed to the base class.
        activity?.window?.statusBarColor = resources.getColor(R.color.faces_game_aqua, null)
    }

    /**
     * Assigned in onCreateView, so any use before that throws.
     */
    lateinit var listView: RecyclerView
    /**
     * Created in onCreateView; onLoadFinished uses it with !!, so a delivery before the view
     * exists would throw.
     */
    var mCursorAdapter: FGLeaderboardListAdapter? = null

    /**
     * These ids tell the two loaders apart in the callbacks, and onCreateLoader treats any id
     * other than LOADER_ID_GAMESTATES as the user loader.
     */
    private val LOADER_ID_GAMESTATES: Int = 4000
    private val LOADER_ID_USER: Int = 4001

    // the game state fields we want to get
    var mFromColumns: Array<String> = arrayOf(
            "user_id",
            "total_score",
            "updated_at")

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        if (loader.id == LOADER_ID_GAMESTATES) {
            // moveToFirst returns false on an empty cursor and is harmless; it only resets the
            // position before the adapter gets the cursor.
            data.moveToFirst()
            // Every result is swapped in, an empty one included. The adapter hands back the
            // replaced cursor, and only that one is closed here.
            val oldCursor = mCursorAdapter!!.swapCursor(data, data.getColumnIndex("user_id"))
            oldCursor?.close()
            mCursorAdapter?.notifyDataSetChanged()
            updatePointsAndPosition()
        } else if (loader.id == LOADER_ID_USER) {
            // The user cursor is never read or closed here; its delivery only triggers a refresh
            // of the summary.
            updatePointsAndPosition()
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        var contentUri: Uri
        var projection: Array<String>? = null
        var selection: String? = null
        var selectionArgs: Array<String>? = null
        var sortOrder: String? = null
        // Game states with total_score above zero, highest first and ties broken by the latest
        // update, with the LIMIT riding inside the sort order string.
        if (id == LOADER_ID_GAMESTATES) {
            contentUri = BeldaraContentProvider.GameState.CONTENT_URI
            projection = mFromColumns
            // Formats to "total_score >?", and the "0" below is bound to the placeholder.
            selection = String.format("%s >?", "total_score")
            selectionArgs = arrayOf("0")
            sortOrder = "total_score DESC,updated_at DESC LIMIT 50"
        } else {
            // Only the _id column is asked for, since this loader's data is never read.
            contentUri = BeldaraContentProvider.User.CONTENT_URI
            projection = arrayOf("_id")
        }

        // Throws when the fragment is detached.
        val context = activity ?: throw Exception("Activity cannot be null")
        return CursorLoader(context, contentUri, projection, selection, selectionArgs, sortOrder)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    override fun onDestroy() {
        // Both loaders are destroyed before super so no callback reaches this fragment afterwards.
        LoaderManager.getInstance(this).destroyLoader(LOADER_ID_GAMESTATES)
        LoaderManager.getInstance(this).destroyLoader(LOADER_ID_USER)
        super.onDestroy()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_faces_game_leaderboard, container, false)
        // initialize listView
        listView = v?.findViewById<View>(R.id.rv) as RecyclerView
        listView.setHasFixedSize(true)
        listView.setItemViewCacheSize(20)
        // Throws if the fragment has no context at this point.
        listView.addItemDecoration(SimpleDividerItemDecoration(context!!))
        listView.layoutManager = LinearLayoutManager(getContext())
        // init adapter
        mCursorAdapter = FGLeaderboardListAdapter{
            // view!! throws if this callback fires after the view is gone.
            Navigation.findNavController(view!!).navigate(R.id.action_to_FGToolTipFragment)
        }

        // A row click opens the profile of that row's user_id.
        mCursorAdapter?.onItemClickListener = { _, gameState -> moveToContactDetail(gameState.user_id) }
        listView.setAdapter(mCursorAdapter)

        val btnPlay = v.findViewById<Button>(R.id.btn_play)
        // A missing user or a null avatar map leads to the no-photo screen; with an avatar, enough
        // users opens setup and otherwise the not-enough-users screen.
        btnPlay.singleClick {
            val app = BeldaraApplication.get()
            val user = app.userHelper.get(PrefsUtils.getCurrentUserID())
            if (user?.avatar_urls == null) {
                startActivity(Intent(context, FGNoPhotoActvity::class.java))
                return@singleClick
            } else {
                if (app.userHelper.enoughUsersToPlay()) {
                    startActivity(Intent(context, FGSetupActivity::class.java))
                } else {
                    startActivity(Intent(context, FGNotEnoughUsersActivity::class.java))
                }
            }
        }
        val appBar = v.findViewById<View>(R.id.app_bar)
        // keep the app bar below the status bar
        appBar.setOnApplyWindowInsetsListener { _, insets ->
            val p = appBar.layoutParams as ViewGroup.MarginLayoutParams
            // The 16 is added as raw pixels to the top inset, not as dp.
            p.topMargin = insets.systemWindowInsetTop + 16
            appBar.layoutParams = p
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        return v
    }

    override fun onResume() {
        super.onResume()
        if (activity is BeldaraMainActivity) {
            (activity as BeldaraMainActivity).toggleBottomNavigation(true)
        }

        if (isAdded) {
            // On a later resume initLoader keeps the existing loader rather than creating a new
            // one.
            LoaderManager.getInstance(this).initLoader(LOADER_ID_GAMESTATES, null, this)
            LoaderManager.getInstance(this).initLoader(LOADER_ID_USER, null, this)

            val app = BeldaraApplication.get()
            // Both listeners ignore their responses, so this screen only changes through the
            // loader callbacks.
            app.api.getGameStates(Response.Listener {
                val app1 = BeldaraApplication.get()
                app1.api.getMyState(Response.Listener {
                },
                        Response.ErrorListener {
                        })
            },
                    Response.ErrorListener {
                    }, true)

            listView.adapter
        }
    }

    /**
     * Recomputes the user's place from gameStateHelper with the loader's filter, order and limit,
     * so the place matches the list.
     */
    private fun updatePointsAndPosition() {
        if (isAdded) {
            val app = BeldaraApplication.get()
            var gameStateDao = app.gameStateHelper
            var selectionArgs = arrayOf<String>("0")
            val mFromColumns = arrayOf(
                    "user_id",
                    "total_score",
                    "updated_at")

            // only game states with a positive total score
            val selection: String = String.format("%s >?", "total_score")
            val gameStateArray = gameStateDao.getAll(mFromColumns,
                    selection,
                    selectionArgs,
                    "total_score DESC,updated_at DESC LIMIT 50")
            val app1 = BeldaraApplication.get()
            // Nothing on the summary is updated when the current user has no game state.
            val myGameState = app1.gameStateHelper.get(PrefsUtils.getCurrentUserID()) ?: return

            val app2 = BeldaraApplication.get()
            val u = app2.userHelper.get(PrefsUtils.getCurrentUserID())
            // The avatar's "medium" entry is loaded, cropped into a circle, with the camera icon
            // as placeholder.
            if (u?.avatar_urls != null) {
                Picasso.get()
                        .load(u.avatar_urls?.get("medium"))
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.icon_camera)
                        .transform(CircleTransform())
                        .into(view?.findViewById<AppCompatImageView>(R.id.iv_profile_image))
            } else {
                (view?.findViewById<View>(R.id.iv_profile_image) as AppCompatImageView).setImageResource(R.drawable.icon_camera)
            }
            // Stays "-" when the user is not in the top 50 or has no positive score.
            var position: String = "-"
            var ordinalNumber:String = ""
            gameStateArray.forEach {
                if (it.user_id == myGameState.user_id) {
                    // indexOf returns the first equal element, and one is added for a 1-based
                    // place, so index 2 shows "3".
                    position = (gameStateArray.indexOf(it) + 1).toString()
                }
            }
            try {
                // parseInt("-") throws, which leaves the ordinal suffix empty.
                ordinalNumber = UIUtils.getOrdinalSuffix(Integer.parseInt(position))
            }catch (e: Exception){
            }
            val rootView = view
            if (rootView != null) {
                // With place "3" and a two-character suffix, newText is 9 characters: the size
                // span covers 3 to 9 ("\nPLACE"), the superscript covers 1 to 4 (suffix and line
                // break), and the color covers 1 to 9.
                val newText = String.format("%s%s\nPLACE", position, ordinalNumber)
                val positionText = rootView.findViewById<AutoResizeTextView>(R.id.tv_position)
                // Half of this line height becomes the superscript's upward shift.
                val fontHeight = positionText.paint.getFontMetricsInt(null)
                val spannable = SpannableString(newText)
                spannable.setSpan(RelativeSizeSpan(0.6f), position.length + ordinalNumber.length, newText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(TopAlignSuperscriptSpan((fontHeight / 2).toFloat()), position.length, newText.length - "PLACE".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.transparent_white, null)), position.length, newText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                view?.findViewById<AutoResizeTextView>(R.id.tv_position)?.setText(spannable, TextView.BufferType.SPANNABLE)

                val userPoints = myGameState.squashedScores().toString()
                // A score of zero or less shows a dash instead of the number.
                val scoreContent: String = if (userPoints.toInt() <= 0) {
                    String.format("-\nPOINTS")
                } else {
                    String.format("%s\nPOINTS", userPoints)
                }
                val scoreSpan = SpannableString(scoreContent)
                // The offsets start at the line break in scoreContent, so the span starts right
                // after the shown number or dash.
                scoreSpan.setSpan(RelativeSizeSpan(0.6f), scoreContent.indexOf('\n'), scoreContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                scoreSpan.setSpan(ForegroundColorSpan(resources.getColor(R.color.transparent_white, null)), scoreContent.indexOf('\n'), scoreContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                rootView.findViewById<AutoResizeTextView>(R.id.tv_score).setText(scoreSpan, TextView.BufferType.SPANNABLE)
            }
        }
    }

    private fun moveToContactDetail(user_id: Long) {
        // Does nothing when the fragment has no view.
        val view = getView() ?: return
        val bundle = Bundle()
        // The profile destination reads the id from the "user_id" key.
        bundle.putLong("user_id", user_id)
        val navController = Navigation.findNavController(view)
        navController.navigate(R.id.action_to_beldaraProfileFragment, bundle)
    }
}
