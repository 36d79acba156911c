/*
 * Shows one result row for a single user, colored and labeled by score. When the row is created,
 * the adapter records the list's height and hands the holder the current onItemClickListener.
 * Because the holder keeps that value, the listener must be set before the list creates its row.
 * On bind, the row is forced to the recorded height. setItem then writes the name and "+score",
 * picks a message and color from the score, and sends row clicks to the listener.
 */
package com.beldara.ui.modules.faces.adapters

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.lb.auto_fit_textview.AutoResizeTextView
import com.beldara.R
import com.beldara.utils.extensions.inflate
import com.beldara.utils.extensions.singleClick

class FGSuccessFailAdapter(val activity: AppCompatActivity, val userName: String?, val score: Int) : RecyclerView.Adapter<FGSuccessFailAdapter.ViewHolder>(){
    var mRowHeight: Int = 0
    var onItemClickListener: (() -> Unit)? = null

    class ViewHolder(var mView: View, var onItemClickListener: (() -> Unit)?) : RecyclerView.ViewHolder(mView) {
        fun setItem(userName: String?, score: Int) {

            itemView.singleClick {
                onItemClickListener?.invoke()
            }

            var scoreColor = mView.resources.getColor(R.color.beldaraRed, null)
            mView.findViewById<AutoResizeTextView>(R.id.tv_user_name).text = userName
            // The score is shown with a leading plus sign, so 8 is displayed as "+8".
            mView.findViewById<AutoResizeTextView>(R.id.tv_score).text = "+$score"

            // Scores of 5 and above not listed below keep the default message
            var message = "OUCH!"
            // Color and message come from score ranges, not exact matches. For example, 7 gets
            // aqua and keeps "OUCH!", 3 gets blue and "NICE!", 1 gets purple and no message, and
            // 0, 2, 4 or negative scores stay red with "OUCH!".
            if (score >= 5){
                scoreColor = mView.resources.getColor(R.color.faces_game_aqua, null)
                message = when (score){
                    5 -> {"WELL DONE!"}
                    8 -> {"WOW!"}
                    10 -> {"AWESOME!"}
                    15 -> {"SUPERSTAR!"}
                    else -> {message}
                }
            } else if (score == 3) {
                scoreColor = mView.resources.getColor(R.color.faces_game_blue, null)
                message = "NICE!"
            } else if (score == 1){
                scoreColor = mView.resources.getColor(R.color.purple, null)
                message = ""
            }

            // The same chosen color is applied to both the score text and the row background.
            mView.findViewById<TextView>(R.id.tv_message).text = message
            mView.findViewById<AutoResizeTextView>(R.id.tv_score).setTextColor(scoreColor)
            mView.setBackgroundColor(scoreColor)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflate(R.layout.row_item_faces_success, false)

        val typedValue = TypedValue()
        parent.context.theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)

        val rect = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(rect)

        // Each row fills the whole list
        mRowHeight = parent.height

        return ViewHolder(view, onItemClickListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The inflated layout height is replaced with the list height recorded in
        // onCreateViewHolder. This happens on every bind.
        val lp = holder.mView.layoutParams
        lp.height = mRowHeight
        holder.mView.layoutParams = lp
        holder.setItem(userName, score)
    }

    /**
     * The list always has exactly one row, and that row shows the constructor's userName and
     * score.
     */
    override fun getItemCount(): Int = 1
}
