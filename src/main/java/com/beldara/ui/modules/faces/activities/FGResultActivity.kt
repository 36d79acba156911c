/*
 * Shows the results after a round of the faces game. onCreate reads the score, the speed bonus,
 * the round type and an optional group from the intent extras. It counts the user's total score up
 * on screen, sends any pending round changes to the API and wires three buttons. The round type
 * and group are kept in fields so that "keep playing" can start the same kind of round again.
 * Confetti starts one second after each onResume and is stopped in onPause.
 */
package com.beldara.ui.modules.faces.activities

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.app.NavUtils
import com.github.jinatonic.confetti.CommonConfetti
import com.github.jinatonic.confetti.ConfettiManager
import com.lb.auto_fit_textview.AutoResizeTextView
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.helpers.BeldaraBaseActivity
import com.beldara.sdk.api.models.Group
import com.beldara.ui.modules.faces.activities.rounds.FGSimpleRound
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.Constants
import com.beldara.utils.extensions.singleClick
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FGResultActivity : BeldaraBaseActivity() {

    /**
     * Created on the first resume and reused on later ones, so that each resume restarts the same
     * manager.
     */
    var confettiManager: ConfettiManager? = null
    private var confettiJob: Job? = null
    /**
     * Set in onCreate from the extras and passed on unchanged when the user keeps playing.
     */
    var mExisitingRoundType: Constants.RoundType? = null
    var mExisistingGroup: Group? = null

    override fun description(): String = "Who\'s Who Result Screen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faces_game_result)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.white, null)
        supportActionBar?.hide()

        val extras = intent.extras
        val score = extras?.getInt("GAME_SCORE")
        val scoreBonus = extras?.getInt("GAME_SCORE_BONUS")

        // GAME_ROUND_TYPE must be in the extras, because casting a missing value to this non-null
        // type throws.
        mExisitingRoundType = extras?.getSerializable("GAME_ROUND_TYPE") as Constants.RoundType

        if (extras!!.containsKey("GAME_GROUP"))
            mExisistingGroup = extras.get("GAME_GROUP") as Group

        val tvLabelPoints = findViewById<AutoResizeTextView>(R.id.tv_points_label)
        tvLabelPoints.text = "POINTS"

        val tvLabelTotalScore = findViewById<AutoResizeTextView>(R.id.tv_total_score_label)
        tvLabelTotalScore.text = "TOTAL SCORE"

        // Update user's total score
        val app = BeldaraApplication.get()
        val helper = app.gameStateHelper
        // Counts linearly from 0 up to the stored total over 2000 ms. The text view is looked up
        // again on every frame, so a total of 500 shows about 250 after one second.
        val animator = ValueAnimator.ofInt(0, helper.getMyState().squashedScores())
        animator.duration = 2000
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            val totalScoreValue = findViewById<AutoResizeTextView>(R.id.tv_user_score)
            totalScoreValue.text = it.animatedValue.toString()
        }
        animator.start()

        // Build the game message with the scores in bold
        var stringBuilder = SpannableString("+" + score + " Points +" + scoreBonus + " Speed Bonus")
        // With score 12 and bonus 5 the text is "+12 Points +5 Speed Bonus", so the bold spans
        // cover indexes 1–3 and 12–13. The bonus span starts right after " Points +".
        var start = stringBuilder.toString().indexOf(score.toString())
        var end = stringBuilder.toString().indexOf(" Points +") + " Points +".length
        stringBuilder.setSpan(StyleSpan(Typeface.BOLD), start, start + score.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        stringBuilder.setSpan(StyleSpan(Typeface.BOLD), end, end + scoreBonus.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val tvMessage: TextView = findViewById(R.id.tv_message)
        tvMessage.setText(stringBuilder, TextView.BufferType.SPANNABLE)

        // Update Game Changes
        val gameHelper = BeldaraApplication.get().gameStateHelper
        val state = gameHelper.getMyState()
        // State is patched only when there are pending round changes. The success and failure
        // callbacks are empty, so the result of the call is ignored.
        if (state.round_changes != null && state.round_changes.size > 0) {
            BeldaraApplication.get().api.patchMyState(state, {}, {})
        }

        // Handle Keep Playing Click Button
        val btnKeepPlaying = findViewById<Button?>(R.id.btn_keep_playing)
        btnKeepPlaying?.singleClick {
            val newIntent = Bundle()
            // The new round gets the same round type, and the group only if one came in, which
            // mirrors the containsKey check in onCreate.
            newIntent.putSerializable("GAME_ROUND_TYPE", mExisitingRoundType)
            if (mExisistingGroup != null)
                newIntent.putSerializable("GAME_GROUP", mExisistingGroup)
            val roundIntent = Intent(this@FGResultActivity, FGSimpleRound::class.java)
            roundIntent.putExtras(newIntent)
            startActivity(roundIntent)
            // Finishing means that going back from the new round skips this result screen.
            finish()
        }

        // Handle Different Round Button Click
        val btnRound = findViewById<Button?>(R.id.btn_different_round)
        btnRound?.singleClick {
            // Closing this screen returns to whatever activity is below it on the back stack.
            finish()
        }

        // Handle Leaderboard Button Click
        val btnLeaderboard = findViewById<Button?>(R.id.btn_leaderboard)
        btnLeaderboard?.singleClick {
            val intent = Intent(this@FGResultActivity, BeldaraMainActivity::class.java)
            // An existing main activity is brought to the front instead of a new one being
            // created. This screen is not finished and stays on the stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()

        // The job is stored so that onPause can cancel it before the one-second delay ends, and
        // confetti never starts on a paused screen.
        confettiJob = GlobalScope.launch(Dispatchers.Main) {
            // The coroutine runs on the main thread and is cancelled in onPause; the view work
            // is posted with runOnUiThread.
            delay(1000)
            runOnUiThread {
                // A later resume reuses the existing manager through animate(). The four-colour
                // manager is only built when none exists yet.
                confettiManager?.animate() ?: run {
                    confettiManager = CommonConfetti.rainingConfetti(
                        findViewById<FrameLayout>(R.id.view_konfetti),
                        intArrayOf(
                            resources.getColor(R.color.faces_game_aqua, null),
                            resources.getColor(R.color.faces_game_yellow, null),
                            resources.getColor(R.color.faces_game_blue, null),
                            resources.getColor(R.color.beldaraRed, null))
                    ).infinite().setEmissionRate(10f)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancelling covers a pause within the first second, and terminating stops confetti that
        // is already running, since the manager emits without end.
        confettiJob?.cancel()
        confettiManager?.terminate()
    }

    override fun onBackPressed() {
        // Navigate to the parent activity
        val upIntent: Intent = NavUtils.getParentActivityIntent(this)!!
        NavUtils.navigateUpTo(this, upIntent)
    }
}
