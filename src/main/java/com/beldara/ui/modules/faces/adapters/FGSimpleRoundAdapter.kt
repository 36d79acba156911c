/*
 * Shows a list of users as answer rows in a simple face-game round, each row sized to a quarter of
 * the list's height. The user's name is bound on each bind, and a tap reports the user together
 * with its position. The hosting code can call updateChildWithHint on a holder to highlight that
 * row, replace its title with styled text and show an error icon. The next setItem on that holder
 * restores the saved background and hides the icon again.
 */
package com.beldara.ui.modules.faces.adapters

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.PBIcons
import com.beldara.R
import com.beldara.sdk.api.models.User
import com.beldara.utils.extensions.inflate
import com.beldara.utils.extensions.singleClick

class FGSimpleRoundAdapter constructor(users: List<User>, activity: AppCompatActivity) : RecyclerView.Adapter<FGSimpleRoundAdapter.ViewHolder>() {
    var mActivity: AppCompatActivity = activity
    var mUsers: List<User> = users
    /**
     * Recomputed whenever a holder is created, then applied to every bound row.
     */
    var mRowHeight: Int = 0

    var onItemClickListener: ((user: User, position: Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = parent.inflate(R.layout.row_item_faces_game_simple_round, false)
        parent.context.theme.resolveAttribute(android.R.attr.actionBarSize, TypedValue(), true)

        val rect = Rect()
        mActivity.window.decorView.getWindowVisibleDisplayFrame(rect)

        // For example, a list 800 px tall gives rows of 200 px, so four rows fill the visible
        // area.
        mRowHeight = parent.height / 4
        return ViewHolder(view, onItemClickListener)
    }

    /**
     * The height is written into the existing layout params and then set back on the view, so the
     * new size takes effect.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val layoutParams = holder.mView.layoutParams
        layoutParams.height = mRowHeight
        holder.mView.layoutParams = layoutParams
        holder.setItem(mUsers[position], position)
    }

    override fun getItemCount(): Int {
        return mUsers.size
    }

    /**
     * This state lasts only until the holder is bound again, because setItem resets the
     * background, the title and the icon visibility.
     */
    fun updateChildWithHint(viewHolder: ViewHolder, spannableString: SpannableString) {
        viewHolder.mView.setBackgroundColor(viewHolder.mView.resources.getColor(R.color.faces_game_simple_round_item_selected_bg))
        viewHolder.title.setText(spannableString, TextView.BufferType.SPANNABLE)
        viewHolder.error.visibility = View.VISIBLE
    }

    class ViewHolder constructor(var mView: View, var onItemClickListener: ((user: User, position: Int) -> Unit)?) : androidx.recyclerview.widget.RecyclerView.ViewHolder(mView) {
        var title: TextView = mView.findViewById(R.id.title)
        var error: ImageView = mView.findViewById(R.id.error_view)
        /**
         * Captured once from the inflated layout so that a highlighted background can be undone.
         * If the layout has no background, this is null and setItem clears the background.
         */
        private val defaultBackground: Drawable.ConstantState? = mView.background?.constantState

        fun setItem(user: User, position: Int) {
            // Each bind gets a fresh drawable made from the saved state, so it does not share a
            // mutable drawable with other rows.
            mView.background = defaultBackground?.newDrawable(mView.resources)
            title.text = user.name
            itemView?.singleClick {
                onItemClickListener?.invoke(user, position)
            }
            val thumbsUpDrawable = IconDrawable(mView.context, PBIcons.thumbs_down).color(mView.resources.getColor(R.color.beldaraRed, null)).actionBarSize(mView.context)
            error.setImageDrawable(thumbsUpDrawable)
            // The icon starts hidden on every bind and is shown only by updateChildWithHint.
            error.visibility = View.GONE
        }
    }
}
