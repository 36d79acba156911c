/*
 * Binds a cursor of game states to a leaderboard list that has an extra header row at position 0.
 * Adapter positions are therefore offset by one from cursor rows. The header shows a grey trophy
 * icon and forwards tooltip clicks to onHeaderClickListener. Each other row is turned into a
 * GameState through GameStateHelper with the shared column cache. The row's user is looked up to
 * fill in rank, name, avatar and score, and the current user's row is tinted.
 */
package com.beldara.ui.modules.faces.adapters

import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.lzyzsd.circleprogress.Utils
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.PBIcons
import com.lb.auto_fit_textview.AutoResizeTextView
import com.beldara.R
import com.beldara.helpers.CursorRecyclerAdapter
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.ColumnIndexCache
import com.beldara.sdk.api.helpers.GameStateHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.User
import com.beldara.sdk.api.models.faces.GameState
import com.beldara.transformations.RoundedTransformation
import com.beldara.utils.extensions.inflate
import com.beldara.utils.extensions.singleClick
import com.squareup.picasso.Picasso

class FGLeaderboardListAdapter(var onHeaderClickListener: ((View) -> Unit)?) : CursorRecyclerAdapter<RecyclerView.ViewHolder>(null) {

    /**
     * View type for position 0 only. TYPE_ITEM covers every other position.
     */
    private var TYPE_HEADER = 0
    private val TYPE_ITEM = 1

    /**
     * This is read in onCreateViewHolder, so it must be set before rows are created. Holders that
     * already exist keep the listener they were built with.
     */
    var onItemClickListener: ((View, GameState) -> Unit)? = null

    /**
     * One instance is kept for the adapter's lifetime and passed to every cursorToGameState call.
     */
    val cache = ColumnIndexCache()

    /**
     * With no cursor the list is empty, and not even the header is shown. Otherwise the header
     * adds one, so a cursor with 4 game states gives 5 positions.
     */
    override fun getItemCount(): Int {
        if (cursor == null) {
            return 0
        }
        return cursor!!.count + 1
    }

    override fun getItemViewType(position: Int): Int {

        if (isPositionHeader(position)) {
            return TYPE_HEADER
        }

        return TYPE_ITEM
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {

        if (viewHolder is VHHolder) {
            val holder = viewHolder
            holder.setItem()
        } else if (viewHolder is ItemViewHolder) {
            var holder = viewHolder
            // Undoes the header offset. Adapter position 1 reads cursor row 0.
            cursor!!.moveToPosition(i - 1)
            onBindViewHolderCursor(holder, cursor!!)
        }
    }


    override fun onBindViewHolderCursor(holder: RecyclerView.ViewHolder, cursor: Cursor) {

        if (holder is ItemViewHolder) {
            val item = GameStateHelper().cursorToGameState(cursor, cache)
            // The rank follows cursor order. Cursor row 0 is shown as rank 1, row 4 as rank 5.
            holder.setItem(item, cursor.position + 1);
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


        if (viewType == TYPE_ITEM) {
            return ItemViewHolder(parent.inflate(R.layout.row_item_faces_game_leaderboard, false), onItemClickListener)
        } else if (viewType == TYPE_HEADER) {
            return VHHolder(parent.inflate(R.layout.row_item_faces_game_leaderboad_tooltip, false), onHeaderClickListener)
        } else {
            // Reached for any view type other than the two defined above.
            throw RuntimeException("there is no type that matches the type " + viewType + "make sure your using types correctly")
        }

    }


    fun isPositionHeader(position: Int): Boolean {
        return position == 0
    }


    // ViewHolder for the header of the leaderboard, shows a trophy icon and a tooltip button
    class VHHolder(val view: View, var onHeaderClickListener: ((View) -> Unit)?) : RecyclerView.ViewHolder(view) {

        fun setItem() {

            // The trophy is tinted with header_grey and sized to 30dp on the next line.
            val icon = IconDrawable(view.context, PBIcons.trophy).color(view.resources.getColor(R.color.header_grey, null))
            (view.findViewById(R.id.iv_icon) as ImageView).setImageDrawable(icon.sizeDp(view.context, 30))

            (view.findViewById(R.id.bt_tooltip) as ImageButton?)?.singleClick {
                onHeaderClickListener?.invoke(view)
            }
        }
    }

    // ViewHolder for a row in the list of users
    class ItemViewHolder(view: View, var onItemClickListener: ((View, GameState) -> Unit)?) : RecyclerView.ViewHolder(view) {

        /**
         * Holders are recycled, so every field set below is reset on each bind. This keeps one
         * row's state from leaking into the next.
         */
        private val mView = view;

        fun setItem(gameState: GameState, position: Int) {

            mView.setBackgroundColor(mView.resources.getColor(R.color.white, null));

            // A new UserHelper is created on every bind. user_id is force-unwrapped before the
            // lookup.
            var user: User? = UserHelper().get(gameState.user_id!!)

            // When the user is unknown, the row shows a grey name block, blank text, the default
            // avatar and no click handler.
            if (user == null) {
                (mView.findViewById(R.id.tv_user_name) as TextView).setBackgroundColor(mView.resources.getColor(R.color.beldaraGrayLightest, null))
                (mView.findViewById(R.id.tv_position) as AutoResizeTextView).text = ""
                (mView.findViewById(R.id.tv_user_name) as TextView).text = ""
                (mView.findViewById(R.id.tv_user_score) as TextView).text = "     "
                // Clears any click listener left on this recycled view from an earlier binding.
                itemView.setOnClickListener(null)
                (mView.findViewById(R.id.iv_profile_image) as ImageView).setImageResource(R.drawable.ic_rounded_profile_default)
            } else {

                (mView.findViewById(R.id.tv_user_name) as TextView).setBackgroundColor(mView.resources.getColor(R.color.transparent, null))
                (mView.findViewById(R.id.tv_position) as AutoResizeTextView).setText("" + position)
                (mView.findViewById(R.id.tv_user_name) as TextView).setText(user.name)

                // A 3dp corner radius is converted to pixels for RoundedTransformation.
                var roundedPx = Utils.dp2px(itemView.resources, 3F)

                // A missing avatar map falls back to the default image. When the map exists, the
                // default stays as a placeholder while the "small" URL loads.
                if (user!!.avatar_urls != null) {
                    Picasso.get().load(user!!.avatar_urls?.get("small")).placeholder(R.drawable.ic_rounded_profile_default).transform(RoundedTransformation(roundedPx.toInt(), 2)).into(mView.findViewById(R.id.iv_profile_image) as ImageView)
                } else {
                    (mView.findViewById(R.id.iv_profile_image) as ImageView).setImageResource(R.drawable.ic_rounded_profile_default)
                }

                (mView.findViewById(R.id.tv_user_score) as TextView).setText(gameState.total_score.toString())

                // The click passes this row's view and its own GameState.
                itemView.singleClick {
                    onItemClickListener?.invoke(mView, gameState)
                }

                // Tints the row when it belongs to the signed-in user.
                if (user!!.id == PrefsUtils.getCurrentUserID()) {
                    mView.setBackgroundColor(mView.resources.getColor(R.color.faces_game_aqua_transparent));
                }
            }
        }
    }

}
