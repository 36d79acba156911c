/*
 * Fills a strip of exactly five avatar slots, whatever the size of the user list. Slots with a
 * matching user load that user's small avatar with rounded corners. Slots past the end of the list
 * show the missing-photo image. Slots 0 to 2 are centered, slot 3 is pushed to the end and slot 4
 * to the start, each with a margin of a quarter of 80dp.
 */
package com.beldara.ui.modules.faces.adapters

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.beldara.R
import com.beldara.sdk.api.models.User
import com.beldara.transformations.RoundedTransformation
import com.beldara.utils.UIUtils
import com.beldara.utils.extensions.inflate
import com.squareup.picasso.Picasso

class FGNotEnoughtUsersAdapter(
        val items: ArrayList<User>
) : RecyclerView.Adapter<FGNotEnoughtUsersAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.row_item_faces_game_not_enough, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        // When there are fewer than five users, the extra slots are bound with null. Users from
        // index 5 onward are never shown.
        if (position < items.size) {
            holder.setItem(items.get(position), position)
        } else {
            holder.setItem(null, position)
        }

    }

    override fun getItemCount(): Int {
        // Fixed at five, so onBindViewHolder is called for positions 0 to 4.
        return 5
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val mView = view
        /**
         * The image view is found once per holder and reused on every bind.
         */
        private val icon = view.findViewById<View>(R.id.profile) as ImageView

        fun setItem(contact: User?, position: Int) {

            if (contact != null) {
                val url = UIUtils.getUserAvatarUrl(contact, "small")

                // Loads only when a URL comes back, using RoundedTransformation(100, 2).
                if (url != null) {
                    Picasso.get().load(url).transform(RoundedTransformation(100, 2)).into(icon)
                }
            } else {
                icon.setImageDrawable(mView.resources.getDrawable(R.drawable.missing_photo))
            }


            val params = icon.layoutParams as FrameLayout.LayoutParams
            // 80dp converted to pixels, then quartered, gives 20dp. On a 2.0 density screen that
            // is 160px / 4 = 40px.
            val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80F, mView.resources.displayMetrics) / 4;

            // Positions 0 to 2 are only centered. No margins are set for them here.
            if (position in 0..2) {
                params.gravity = Gravity.CENTER
            } else if (position == 3) {
                params.gravity = Gravity.END
                // Only the end-side (right) margin is set.
                params.setMargins(0, 0, margin.toInt(), 0)
            } else {
                params.gravity = Gravity.START
                params.setMargins(margin.toInt(), 0, 0, 0)
            }
            // The changed params are assigned back so the view lays out with the new gravity and
            // margins.
            icon.layoutParams = params

        }

    }


}
