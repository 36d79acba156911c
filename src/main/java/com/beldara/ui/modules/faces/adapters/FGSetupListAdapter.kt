/*
 * Builds the list of round types shown during face-game setup, one row per type with a label and
 * an icon. The secondary constructor turns each round type into a display item once, and the
 * adapter then serves those items to rows inflated from a fixed layout. The click callback is
 * handed to each view holder when the holder is created, so it must be assigned before the list
 * first lays out its rows. Holders that are created while it is still null keep null and ignore
 * taps.
 */
package com.beldara.ui.modules.faces.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.PBIcons
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.utils.Constants.RoundType
import com.beldara.utils.extensions.inflate
import com.beldara.utils.extensions.singleClick

import java.util.ArrayList

class FGSetupListAdapter() : RecyclerView.Adapter<FGSetupListAdapter.ViewHolder>() {
    /**
     * Receives the tapped row's view and its round type, copied into each holder at creation.
     */
    var onItemClickListener: ((view: View, roundType: RoundType) -> Unit)? = null
    var mItems: ArrayList<ListItem> = arrayListOf()

    /**
     * The no-argument primary constructor leaves the list empty; only this constructor fills it.
     */
    constructor(context: Context, items: ArrayList<RoundType>) : this() {
        createDataModel(context, items)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = parent.inflate(R.layout.row_item_faces_game_round)
        return ViewHolder(view, onItemClickListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setItem(mItems[position])
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    /**
     * Each input round type adds exactly one item, in input order, and duplicates produce
     * duplicate rows. Some labels come from company settings, so they reflect those values only as
     * they were at construction.
     */
    private fun createDataModel(context: Context, items: ArrayList<RoundType>) {
        items.forEach { roundType ->
            lateinit var text: String
            lateinit var drawable: Drawable
            // Every branch assigns both text and drawable before they are read, so the lateinit
            // locals are initialised by the time the item is built.
            when (roundType) {
                RoundType.Everyone -> {
                    text = "Everyone"
                    drawable = context.resources.getDrawable(R.drawable.ic_buildings, null)
                }
                RoundType.UnknownPeople ->  {
                    text = String.format("%s You Don't Know", PrefsUtils.getSelectedCompanyEmployeeNamePlural())
                    drawable = IconDrawable(context, PBIcons.question).sizeDp(context, 40).colorRes(context, R.color.beldaraYellow)
                }
                RoundType.NewHires ->  {
                    text = "New Hires"
                    drawable = IconDrawable(context, PBIcons.id).sizeDp(context, 40).colorRes(context, R.color.beldaraOrange)
                }
                RoundType.Team -> {
                    val groupTerminology = BeldaraApplication.get().companyHelper.groupTerminology()
                    text = String.format("Choose %s", groupTerminology)
                    drawable = IconDrawable(context, PBIcons.group).sizeDp(context, 40).colorRes(context, R.color.beldaraLime)
                }
                RoundType.Location -> {
                    val locationTerminology = BeldaraApplication.get().companyHelper.locationTerminology()
                    text = "Choose $locationTerminology"
                    drawable = IconDrawable(context, PBIcons.location_pin).sizeDp(context, 40).colorRes(context, R.color.beldaraPurple)
                }
                RoundType.Department -> {
                    val departmentTerminology = BeldaraApplication.get().companyHelper.departmentTerminology()
                    text = "Choose $departmentTerminology"
                    drawable = IconDrawable(context, PBIcons.department).sizeDp(context, 40).colorRes(context, R.color.beldaraBlue)
                }
            }
            mItems.add(ListItem(text, drawable, roundType))
            // The adapter is notified once for every item added, not once after the whole list is
            // built.
            notifyDataSetChanged()
        }
    }

    class ViewHolder constructor(var view: View, var onItemClickListener: ((view: View, roundType: RoundType) -> Unit)? ) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.tv_row_title)
        private val icon: ImageView = view.findViewById(R.id.iv_item_image)

        /**
         * The click handler is re-attached on every bind, so a recycled row always reports the
         * round type it currently shows.
         */
        fun setItem(item: ListItem) {
            itemView.singleClick {
                onItemClickListener?.invoke(view, item.roundType)
            }
            title.text = item.text


            // Holders are recycled across positions, so the red tint for Everyone has to be
            // cleared for every other type. Without that, a reused row would keep the red filter
            // on its icon.
            when(item.roundType) {
                RoundType.Everyone -> {
                    icon.setColorFilter(ContextCompat.getColor(itemView.context, R.color.beldaraRed), android.graphics.PorterDuff.Mode.SRC_IN);
                }
                else -> { icon.clearColorFilter() }
            }

            icon.setImageDrawable(item.icon)
        }
    }
}
