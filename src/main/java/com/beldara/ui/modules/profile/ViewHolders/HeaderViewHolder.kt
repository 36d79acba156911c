/*
 * Binds a profile section header row in one of three ways. The no-argument bindView hides the
 * icon, the header content layout and the dotted border. The one-title variant calls it first,
 * then chooses the background, title text, title colour and border from the title string. The
 * three-argument variant works on its own, showing title, subtitle and icon, or hiding the content
 * when the title is empty.
 */
package com.beldara.ui.modules.profile.ViewHolders

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.PBIcons
import com.beldara.R
import com.beldara.sdk.api.helpers.CompanyHelper

class HeaderViewHolder(var v: View) : RecyclerView.ViewHolder(v) {
    var tvHeaderTitle: TextView = v.findViewById(R.id.tv_section_header)
    var tvHeaderSubTitle: TextView = v.findViewById(R.id.tv_section_header_subtitle)
    var ivIcon: ImageView = v.findViewById(R.id.iv_view_holder_icon)
    var dottedLineBottomBorder: View = v.findViewById(R.id.dotted_line_bottom_border)
    /**
     * Reset step: recycled holders may still show views made visible by an earlier bind, so this
     * hides them before any title is applied.
     */
    fun bindView() {
        itemView.setTag(R.string.noSpaceAfter, true)


        ivIcon.visibility = View.GONE
        var llHeaderContent = v.findViewById<LinearLayout>(R.id.linearLayout)
        llHeaderContent.visibility = View.GONE

        dottedLineBottomBorder.visibility = View.GONE

    }

    fun bindView(title: String) {
        bindView()
        // An empty title leaves the row in the hidden state from bindView(), with its background
        // unchanged.
        if (title.length > 0) {
            var section_header_title = ""


            // Only "Today", "Upcoming" and "Dotted Lines" get a white background; any other title,
            // such as "Teams", gets beldaraGrayLightest.
            if (title as CharSequence != "Today" && title != "Upcoming" && title != "Dotted Lines") {
                if (Build.VERSION.SDK_INT>=23) {
                    v.setBackgroundColor(v.context.resources.getColor(R.color.beldaraGrayLightest,null))
                }
                else
                    v.setBackgroundColor(v.context.resources.getColor(R.color.beldaraGrayLightest,null))

            }
            else
                v.setBackgroundColor(Color.WHITE)


            // For "Departments" and "Teams" the shown text is whatever CompanyHelper's terminology
            // methods return, not the key itself.
            when (title) {
                "Departments" -> {
                    section_header_title = CompanyHelper().departmentTerminology()
                    tvHeaderTitle.setTextColor(tvHeaderTitle.context.getColor(R.color.beldaraGrayDarker))
                }
                "Teams" -> {
                    section_header_title = CompanyHelper().groupsTerminology()
                    tvHeaderTitle.setTextColor(tvHeaderTitle.context.getColor(R.color.beldaraGrayDarker))
                }
                "Dotted Lines" -> {
                    section_header_title = title
                    tvHeaderTitle.setTextColor(tvHeaderTitle.context.getColor(R.color.beldaraGray))
                    // Only this title shows the border; the else branch hides it, and Departments
                    // and Teams keep the GONE set by bindView().
                    dottedLineBottomBorder.setVisibility(View.VISIBLE)
                }
                else ->{
                    section_header_title = title
                    dottedLineBottomBorder.setVisibility(View.GONE)
                    tvHeaderTitle.setTextColor(tvHeaderTitle.context.getColor(R.color.beldaraGrayDarker))
                }

            }
            dottedLineBottomBorder.setLayerType(View.LAYER_TYPE_SOFTWARE,null)
            var llHeaderContent = v.findViewById<LinearLayout>(R.id.linearLayout)
            llHeaderContent.visibility = View.VISIBLE
            tvHeaderTitle.visibility = View.VISIBLE
            tvHeaderTitle.text = section_header_title


        }
    }

    fun bindView(title: String, subTitle: String?, icon: PBIcons?) {
        itemView.setTag(R.string.noSpaceAfter, true)
        // This variant does not call bindView() first, so each branch sets the views it needs; the
        // empty-title branch hides icon and content but leaves subtitle, border and background as
        // they were.
        if (title.length > 0) {
            var llHeaderContent = v.findViewById<LinearLayout>(R.id.linearLayout)
            llHeaderContent.visibility = View.VISIBLE

            tvHeaderTitle.visibility = View.VISIBLE
            tvHeaderTitle.text = title

            dottedLineBottomBorder.visibility = View.GONE

            tvHeaderSubTitle.visibility = View.VISIBLE
            // A null subTitle leaves the TextView with no text.
            tvHeaderSubTitle.text = subTitle


            ivIcon.visibility = View.VISIBLE
            var iconDrawable: Drawable

            // icon must be non-null whenever the title is non-empty, because the !! throws
            // NullPointerException otherwise; with an empty title it is never read.
            when (icon!!) {
                // lock_closed uses a bundled drawable tinted beldaraGrayDarker, and other icons
                // use the icon font at action bar size.
                PBIcons.lock_closed -> {
                    iconDrawable = v.resources.getDrawable(R.drawable.lock_closed, null)
                    iconDrawable.setColorFilter(v.resources.getColor(R.color.beldaraGrayDarker, null), PorterDuff.Mode.SRC_ATOP)
                }
                else -> {
                    iconDrawable = IconDrawable(v.context, icon)
                            .color(v.resources.getColor(R.color.beldaraGrayDark, null)).actionBarSize(v.context)
                }
            }


            ivIcon.setImageDrawable(iconDrawable)


        } else {

            ivIcon.visibility = View.GONE
            var llHeaderContent = v.findViewById<LinearLayout>(R.id.linearLayout)
            llHeaderContent.visibility = View.GONE
        }
    }

}
