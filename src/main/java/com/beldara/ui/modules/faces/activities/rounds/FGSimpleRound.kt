/*
 * Runs one round of a face-guessing quiz: for each card it shows a person's photo and a shuffled
 * list of names, and the player taps a name to guess. The first onResume picks the cards and calls
 * refreshUI. refreshUI builds a card, and the finished image load calls animateListView, which
 * slides the names up and then starts a 20-second progress-bar timer. A correct guess, the third
 * wrong one or a timeout calls presentSuccessError, which banks the points and shows a result row;
 * the next card is built by a tap or after 2.5 seconds. The shouldRefreshUI flag lets only the
 * first of those triggers build the next card, and after the last card the round is saved and the
 * result screen opens.
 */
package com.beldara.ui.modules.faces.activities.rounds

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.pawegio.kandroid.runDelayedOnUiThread
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.layouts.SimpleDividerItemDecoration
import com.beldara.sdk.Utils.PBLogger
import com.beldara.sdk.api.models.Group
import com.beldara.sdk.api.models.faces.RoundChange
import com.beldara.sdk.api.models.faces.UserState
import com.beldara.ui.modules.faces.activities.FGResultActivity
import com.beldara.ui.modules.faces.adapters.FGSimpleRoundAdapter
import com.beldara.ui.modules.faces.adapters.FGSuccessFailAdapter
import com.beldara.ui.modules.faces.randomizers.FGRandomHint
import com.beldara.ui.modules.faces.randomizers.FGRandomizer
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.Constants
import com.beldara.utils.extensions.singleClick
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import kotlinx.android.synthetic.main.activity_faces_game_simple_round.*
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Random

class FGSimpleRound : AppCompatActivity() {

    /**
     * Sum of every card's mScore, passed to the result screen as GAME_SCORE.
     */
    var mTotalScore: Int = 0
    /**
     * Points for the current card: it starts at 5, each wrong guess lowers it 5 → 3 → 1 → 0, and a
     * timeout sets it to 0.
     */
    var mScore: Int = 0
    /**
     * Time bonus for the current card: 10 when the timer starts, lowered by the timer's update
     * listener, and 0 after any wrong guess.
     */
    var mBonus: Int = 0
    var mTotalBonus: Int = 0
    /**
     * Index into mListOfCorrectAnswers of the card being shown; presentSuccessError increments it,
     * so after the last card it equals the list size.
     */
    var mCardCount: Int = 0
    var mCurrentAnimationTimer: Long = 0

    var mRoundType: Constants.RoundType? = null
    var mGroup: Group? = null
    var mRandomizer: FGRandomizer? = null
    var mRandomHint: FGRandomHint? = null

    /**
     * The countdown of the current card; onPause, onResume and the back dialog pause and resume
     * it.
     */
    var mProgressBarAnimator: ObjectAnimator? = null
    /**
     * The 2.5-second delay after a result before the next card is built; it is cancelled whenever
     * a new card starts or the player quits.
     */
    var countDownTimer: CountDownTimer? = null

    /**
     * Ids already tapped on this card, so a repeated tap on the same name counts only once.
     */
    var mUserGuesses: MutableList<Long>? = null
    /**
     * Maps a card's total points, as a string, to the ids of the people scored with that total; it
     * becomes the patch of the saved round change.
     */
    var mCurrentRound: HashMap<String, MutableList<Long>>? = null
    var mCorrectAnswer: UserState? = null

    /**
     * Stays null until the first onResume, so a later onResume resumes the timer instead of
     * picking new cards.
     */
    var mListOfCorrectAnswers: List<UserState>? = null
    /**
     * Only true between the end of one card and the start of the next.
     */
    var shouldRefreshUI = true

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    override fun onStart() {
        super.onStart()

        // Splits the screen height 60/40 between the photo header and the name list, for example
        // 2000 px gives 1200 and 800.
        val size = Point()
        val display = windowManager.defaultDisplay
        display.getSize(size)

        val lp = headerView.layoutParams
        lp.height = (size.y * 0.6).toInt()
        headerView.layoutParams = lp

        val lp2 = listView.layoutParams
        lp2.height = (size.y * 0.4).toInt()
        listView.layoutParams = lp2
    }

    override fun onPause() {
        super.onPause()
        // Stops the countdown while the screen is hidden; onResume resumes it.
        mProgressBarAnimator?.pause()
    }


    override fun onResume() {
        super.onResume()

        if (mListOfCorrectAnswers == null) {

            mListOfCorrectAnswers = mRandomizer!!.randomUsersWithImage(10)
            refreshUI()
        } else {

            mProgressBarAnimator?.resume()
        }
    }

    /**
     * Builds the next card, or ends the round once every card has been shown; it does nothing
     * unless a card has just finished.
     */
    fun refreshUI() {
        if (!shouldRefreshUI) {
            return
        }

        // Gives the photo an empty click action in place of the one presentSuccessError sets, so
        // tapping the photo during a card does not skip it.
        iv_profile_image.singleClick {  }

        // Cleared first so that the other pending triggers, such as the delay timer or a tap on
        // the result row, cannot build the same card twice.
        shouldRefreshUI = false
        countDownTimer?.cancel()
        countDownTimer = null
        // Full bar, matching the 1000 → 0 range of the countdown animator.
        progressBar.progress = 1000
        progressBar.progressDrawable.setColorFilter(resources.getColor(R.color.faces_game_aqua, null), PorterDuff.Mode.SRC_IN)

        // With 10 cards, indexes 0 to 9 build a card and index 10 ends the round.
        if (mCardCount < (mListOfCorrectAnswers?.size as Int)) {

            val size = Point()
            val display = windowManager.defaultDisplay
            display.getSize(size)
            val params = listView.getLayoutParams() as LinearLayout.LayoutParams
            // Pushes the list down by 40% of the screen height; animateListView later animates
            // this margin back to 0.
            params.topMargin = (size.y * 0.4).toInt()
            listView.setLayoutParams(params)


            mScore = 5
            mUserGuesses = ArrayList()

            // Title such as "3/10", with the card number counted from 1.
            val spanned = SpannableString("${mCardCount + 1}/${mListOfCorrectAnswers?.size}")
            spanned.setSpan(ForegroundColorSpan(Color.WHITE), 0, spanned.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            supportActionBar?.title = spanned

            mCorrectAnswer = mListOfCorrectAnswers?.elementAt(mCardCount)

            mRandomHint = FGRandomHint(mCorrectAnswer!!)

            // Other people, passed the correct person's id and, when known, gender; the correct
            // person is then added to this list.
            val listOfUsers: MutableList<UserState> = if (mCorrectAnswer!!.gender != null) mRandomizer!!.randomUsers(mCorrectAnswer!!.id.toString(), 3, mCorrectAnswer!!.gender!!) else mRandomizer!!.randomUsers(mCorrectAnswer!!.id.toString(), 3, null)
            listOfUsers.add(mCorrectAnswer!!)


            // The list slides in and the timer starts once the image load finishes. On an error, a
            // log line is written as well.
            Picasso.get().load(mCorrectAnswer!!.avatar_urls?.get("large")).into(iv_profile_image, object: Callback {
                override fun onError(e: Exception?) {
                    PBLogger.d("Error loading image")
                    this@FGSimpleRound.animateListView()
                }

                override fun onSuccess() {
                    this@FGSimpleRound.animateListView()
                }
            })

            // Shuffling after the correct person is appended puts the right answer at a random
            // row.
            Collections.shuffle(listOfUsers, Random(System.nanoTime()))


            val adapter = FGSimpleRoundAdapter(listOfUsers, this@FGSimpleRound)


            listView.layoutManager = LinearLayoutManager(this@FGSimpleRound)
            // The same list view is reused for every card, so the divider is added only once.
            if (listView.itemDecorationCount == 0) {
                listView.addItemDecoration(SimpleDividerItemDecoration(this@FGSimpleRound))
            }
            listView.adapter = adapter
            adapter.onItemClickListener = { user, pos ->


                if (mUserGuesses != null && mUserGuesses?.contains(user.id) == false) {
                    // A right guess is scored with the current mScore and mBonus, for example 5 +
                    // 10 = 15 on the first try within the first second.
                    if (user.id == mCorrectAnswer?.id) {
                        presentSuccessError()
                    } else {

                        val tip = mRandomHint?.randomTip()

                        // Any wrong guess removes the time bonus; the timer's update listener also
                        // keeps it at 0 while mScore is below 5.
                        mBonus = 0


                        // With a hint, "HINT " (5 characters) is shown at size 35 before the hint;
                        // without one, a random message from the RandomMessages array is shown.
                        val hintText: SpannableString = tip?.hintText?.let {
                            SpannableString("HINT $it").also { spanned ->
                                spanned.setSpan(AbsoluteSizeSpan(35), 0, 5, 0)
                            }
                        } ?: run {
                            val wrongMessageList = resources.getStringArray(R.array.RandomMessages).toMutableList()
                            wrongMessageList.shuffle(Random(System.nanoTime()));
                            SpannableString(wrongMessageList.first())
                        }



                        hintText.setSpan(ForegroundColorSpan(resources.getColor(R.color.beldaraRed, null)), 0, hintText.length, 0)


                        // The row that was tapped shows the hint text.
                        adapter.updateChildWithHint(listView.findViewHolderForAdapterPosition(pos) as FGSimpleRoundAdapter.ViewHolder, hintText)

                        // Each wrong guess lowers the score; the third one ends the card
                        if (mScore == 5) {
                            mScore = 3
                        } else if (mScore == 3) {
                            mScore = 1
                        } else {
                            mScore = 0
                            presentSuccessError()
                        }
                    }
                    // The id is stored after the guess is handled, so the check above only stops
                    // later taps.
                    mUserGuesses?.add(user.id)
                }
            }
        } else {

            // Round finished: one round change holding mCurrentRound is added to the player's game
            // state and saved before the result screen opens.
            val gameState = BeldaraApplication.get().gameStateHelper.myState

            val roundChange = RoundChange()
            roundChange.updated_at = Date()
            roundChange.patch = mCurrentRound
            if (gameState!!.round_changes == null) {
                gameState.round_changes = arrayListOf()
            }
            gameState.round_changes.add(roundChange)

            BeldaraApplication.get().gameStateHelper.saveGameStateInLocalDb(gameState, true)

            Analytics.with(baseContext)
                    .track("Mobile Who's Who Finished", Properties().putValue("cards_presented",  mCardCount.toString()))



            startActivity(
                    Intent(this@FGSimpleRound, FGResultActivity::class.java)
                            .also { intent ->
                                val bundle = Bundle().apply {
                                    // Totals and round type are handed to FGResultActivity; the
                                    // group is added only when this round was started with one.
                                    putInt("GAME_SCORE", mTotalScore)
                                    putInt("GAME_SCORE_BONUS", mTotalBonus)
                                    putSerializable("GAME_ROUND_TYPE", mRoundType)
                                    mGroup?.let { groupParcelable ->
                                        putSerializable("GAME_GROUP", groupParcelable)
                                    }
                                }
                                intent.putExtras(bundle)

                            })
            // Closing this screen means Back from the result screen does not return to a finished
            // round.
            finish()
        }
    }

    /**
     * Slides the list up by animating its top margin from its current value to 0, after a 500 ms
     * delay and over 350 ms, and then starts the 20-second countdown and hides the dialog
     * backdrop.
     */
    private fun animateListView() {
        // An image that finishes loading after the player quit starts no timer.
        if (isFinishing) return
        val params = listView.layoutParams as LinearLayout.LayoutParams
        val anim = ValueAnimator.ofInt(params.topMargin, 0)
        anim.addUpdateListener { valueAnimator ->
            val id = valueAnimator.getAnimatedValue() as Int
            params.topMargin = id
            listView.requestLayout()
        }
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animator: Animator) {
                animateProgressBar(progressBar, 20000L)
                iv_dialog_bg.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })
        anim.interpolator = DecelerateInterpolator()
        anim.startDelay = 500
        anim.duration = 350
        anim.start()
    }

    private fun animateProgressBar(pb: ProgressBar, duration: Long) {
        // Drains the bar from 1000 to 0 at a steady rate over the given duration; the `progress`
        // property is driven by reflection.
        mProgressBarAnimator = ObjectAnimator.ofInt(pb, "progress", 1000, 0)
        mProgressBarAnimator?.duration = duration

        mProgressBarAnimator?.interpolator = LinearInterpolator()
        mProgressBarAnimator?.addListener(object : Animator.AnimatorListener {
            // On Android, cancel() calls onAnimationCancel and then onAnimationEnd, so this flag
            // separates a cancel from a real timeout.
            var mCancelled = false

            override fun onAnimationEnd(animator: Animator) {
                if (!mCancelled) {

                    // Timeout: the card scores 0 and ends.
                    mBonus = 0
                    mScore = 0
                    presentSuccessError()
                }
                pb.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animator) {

                pb.visibility = View.VISIBLE
                // Every countdown starts a card at full score and the highest bonus.
                mBonus = 10
                mScore = 5
            }

            override fun onAnimationCancel(animator: Animator) {
                mCancelled = true
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })

        mProgressBarAnimator?.addUpdateListener {
            var color = resources.getColor(R.color.purple, null)

            // The time bonus shrinks as the timer runs, and only while no wrong guess was made
            if (mScore == 5) {
                // While no wrong guess has been made, the bonus is 10 up to 1000 ms (aqua), 5 up
                // to 2000 ms (blue), and 3 after that (purple); after 3000 ms no branch matches,
                // so it stays 3.
                if (it.currentPlayTime <= 1000) {

                    color = resources.getColor(R.color.faces_game_aqua, null)
                } else if (it.currentPlayTime > 1000 && it.currentPlayTime <= 2000) {

                    mBonus = 5
                    color = resources.getColor(R.color.faces_game_blue, null)
                } else if (it.currentPlayTime > 2000 && it.currentPlayTime <= 3000) {

                    mBonus = 3
                }
            } else {
                mBonus = 0
            }

            pb.progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

        mProgressBarAnimator?.start()
    }

    /**
     * Adds the card's points to the totals and records the correct person under the card's total
     * points, for example mScore 3 and mBonus 0 append the id under "3".
     */
    fun updateScores() {

        mTotalScore += mScore
        mTotalBonus += mBonus

        val scoreKey: String = "${mScore + mBonus}"
        // A total already present has its list extended in place; otherwise a new list is stored.
        var ids: MutableList<Long> = if (mCurrentRound?.containsKey(scoreKey) as Boolean) {
            val currentScoreRound = mCurrentRound?.get(scoreKey)
            currentScoreRound as ArrayList<Long>
        } else {
            ArrayList<Long>()
        }
        ids.add(mCorrectAnswer!!.id)
        mCurrentRound?.put(scoreKey, ids)
    }

    /**
     * Ends the current card: it scores it, stops the countdown and, after 200 ms, shows the result
     * row.
     */
    fun presentSuccessError() {

        // Set before anything else so that whichever trigger below fires first can build the next
        // card.
        shouldRefreshUI = true


        updateScores()


        // Because the flag in the timer's listener is set by this cancel, no second timeout result
        // follows; after a timeout the animator has already ended.
        mProgressBarAnimator?.cancel()
        // Incremented here, so refreshUI picks the next card or ends the round.
        mCardCount++

        runDelayedOnUiThread(200L) {


            // Three triggers can advance: a tap on the photo, a tap on the result row, or the
            // 2.5-second timer; refreshUI clears shouldRefreshUI, so only the first of them does.
            iv_profile_image.singleClick {
                if (shouldRefreshUI) {
                    refreshUI()
                }
            }



            // The result row shows the correct name and the card's total points.
            val adapter2 = FGSuccessFailAdapter(this@FGSimpleRound, mCorrectAnswer?.name, mScore + mBonus)

            listView.layoutManager = LinearLayoutManager(this@FGSimpleRound)
            listView.adapter = adapter2

            adapter2.onItemClickListener = {
                if (shouldRefreshUI) {
                    refreshUI()
                }
            }

            // Only onFinish matters; the 500 ms ticks do nothing.
            countDownTimer = object : CountDownTimer(2500L, 500) {
                override fun onFinish() {

                    if (shouldRefreshUI) {
                        refreshUI()
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                }
            }.start()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faces_game_simple_round)
        // Grey action bar with alpha 70 out of 255, so it stays mostly see-through.
        val colorDrawable = ColorDrawable(Color.parseColor("#666666"))
        colorDrawable.alpha = 70

        mCurrentRound = HashMap()

        supportActionBar?.setBackgroundDrawable(colorDrawable)

        // The GAME_ROUND_TYPE extra is required; without extras this line throws.
        val extras = intent.extras!!
        mRoundType = extras.get("GAME_ROUND_TYPE") as Constants.RoundType
        if (extras.containsKey("GAME_GROUP")) {

            // With a group, the randomizer is built from both the round type and that group.
            mGroup = extras.get("GAME_GROUP") as Group
            mRandomizer = FGRandomizer(mRoundType, mGroup)
        } else {
            mRandomizer = FGRandomizer(mRoundType)
        }


        AnalyticsHelper.indentifyUser(this)
        AnalyticsHelper.sendScreenEvent(this, "Mobile", Properties().putCategory("Mobile").putValue("round_type", Constants.roundTypeToString(mRoundType)))

    }


    /**
     * Pauses the countdown and asks for confirmation; "No" is the positive button and resumes, and
     * "Yes" leaves without saving the round or opening the result screen.
     */
    override fun onBackPressed() {

        iv_dialog_bg.visibility = View.VISIBLE
        MaterialDialog.Builder(this)
                .content("Are you sure you want to end this round?")
                .positiveColor(resources.getColor(R.color.ping_btn_blue))
                .negativeColor(resources.getColor(R.color.pingone_red))
                .positiveText("No")
                .negativeText("Yes")
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        dialog.dismiss()
                        iv_dialog_bg.visibility = View.GONE
                        mProgressBarAnimator?.resume()
                    }
                })
                .onNegative(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        dialog.dismiss()
                        // Stops any pending trigger from building another card after the player
                        // quits.
                        shouldRefreshUI = false
                        countDownTimer?.cancel()
                        countDownTimer = null
                        super@FGSimpleRound.onBackPressed()
                        // The listeners are removed first, so the cancel that follows reaches only
                        // the cancel path and scores no timeout.
                        mProgressBarAnimator?.removeAllUpdateListeners()
                        mProgressBarAnimator?.cancel()
                        mProgressBarAnimator?.end()
                        mProgressBarAnimator = null

                        Analytics.with(baseContext)
                                .track("Mobile Who's Who Canceled",
                                        Properties()
                                                .putValue("Round Type",  Constants.roundTypeToString(mRoundType))
                                                .putValue("cards_presented",  "${(mCardCount + 1)}/${mListOfCorrectAnswers?.size}"))

                        finish()
                    }
                })
                .cancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface) {
                        dialog.dismiss()
                        iv_dialog_bg.visibility = View.GONE
                        mProgressBarAnimator?.resume()
                    }
                })
                .canceledOnTouchOutside(false)
                .show()


        // Runs right after the dialog is shown, so the countdown is paused while the player
        // decides.
        mProgressBarAnimator?.pause()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.getItemId()) {
            android.R.id.home -> {

                // The toolbar's up arrow asks the same confirmation as the back button.
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Returns a fixed label for this screen.
     */
    fun description(): String {

        return "Who's Who Simple Round Screen"
    }
}
