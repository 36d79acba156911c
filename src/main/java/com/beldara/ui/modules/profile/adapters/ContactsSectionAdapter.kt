/*
 * Shows a user's contact details as a RecyclerView list: email, phone and Slack fields, social
 * profiles, status entries, birthday and work-anniversary rows, and String entries that act as
 * section headers. Each entry in the mixed-type contactFields list is classified by
 * getItemViewType. onCreateViewHolder then inflates the matching holder, and onBindViewHolder
 * passes that holder its element and whether the next row is a header. An empty list is shown as
 * one empty-state row. updateData replaces the list and reloads the user before redrawing, so
 * later binds use the fresh user record.
 */
package com.beldara.ui.modules.profile.adapters

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.internal.LinkedTreeMap
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.PBIcons
import com.joanzapata.iconify.widget.IconButton
import com.joanzapata.iconify.widget.IconTextView
import com.pawegio.kandroid.find
import com.beldara.R
import com.beldara.helpers.Intents
import com.beldara.sdk.Utils.DateUtils
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.CompanyHelper
import com.beldara.sdk.api.helpers.SocialProfileProviderHelper
import com.beldara.sdk.api.helpers.StatusTypeHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.FieldDefinition
import com.beldara.sdk.api.models.SocialProfile
import com.beldara.sdk.api.models.Status
import com.beldara.sdk.api.models.User
import com.beldara.ui.modules.profile.ViewHolders.EmptyStateViewHolder
import com.beldara.ui.modules.profile.ViewHolders.HeaderViewHolder
import com.beldara.ui.sharedVH.BaseContactFieldHolder
import com.beldara.ui.sharedVH.EmailContactFieldHolder
import com.beldara.ui.sharedVH.PhoneContactFieldHolder
import com.beldara.utils.Constants
import com.beldara.utils.extensions.inflate
import com.beldara.utils.extensions.singleClick

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

import khronos.Dates
import khronos.toDate

/**
 * Holds the user whose details are shown and the raw entry list; both are replaced together in
 * updateData.
 */
class ContactsSectionAdapter(private var user: User, private var contactFields: ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When true the adapter reports exactly one row, the empty-state row, and ignores
     * contactFields entirely.
     */
    private var showEmptyState = false

    init {
        // Computed once here for the initial list; updateData recomputes it for each new list.
        showEmptyState = contactFields.size == 0
    }

    /**
     * Integer view-type codes returned by getItemViewType and matched in onCreateViewHolder; they
     * must stay distinct from each other.
     */
    enum class ContactsFieldType(val fieldType: Int) {
        EMAIL(0),
        PHONE(1),
        SOCIAL_PROFILE(2),
        SLACK(3),
        BIRTH_DATE(4),
        START_DATE(5),
        STATUS(6),
        HEADER(7)
    }

    /**
     * Decides the empty state from the new list before storing it, so getItemCount and
     * getItemViewType agree on the next layout pass.
     */
    fun updateData(updatedFields: ArrayList<Any>) {
        showEmptyState = updatedFields.size == 0
        contactFields = updatedFields
        // Reloads the user by id so birthday, anniversary and Slack rows bind fresh data; the
        // non-null assertion throws if the helper finds no user for that id.
        this.user = UserHelper().get(this.user.id.toString())!!
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The empty-state row still needs one position to render, even though contactFields holds
        // nothing.
        if (showEmptyState) return 1
        return contactFields.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Tells a holder whether the following row is a section header; holders store it in the
        // noSpaceAfter tag. Example: with ["Contact", email, "Status", status], position 1 yields
        // true, and the last position always yields false because of the bounds check.
        val nextIsHeader = position + 1 < contactFields.size && (getItemViewType(position + 1) == ContactsFieldType.HEADER.fieldType)

        // BaseContactFieldHolder is tested first, so subclasses such as SlackContactFieldHolder,
        // and any email or phone holders that extend it, bind through this branch.
        if (holder is BaseContactFieldHolder) {
            holder.bindView(user, contactFields[position], nextIsHeader)
        } else if (holder is HeaderViewHolder) {
            holder.bindView(contactFields[position] as String)
        } else if (holder is ContactsSectionAdapter.SocialProfileContactFieldHolder) {
            holder.bindView(user, contactFields[position], nextIsHeader)
        } else if (holder is ContactsSectionAdapter.StatusViewHolder) {
            holder.bindView(contactFields[position] as Status, nextIsHeader)
        } else if (holder is ContactsSectionAdapter.BirthDayViewHolder) {
            // Birthday and anniversary rows read their dates from the user rather than from the
            // list element, which is a FieldDefinition that only selects the row type.
            holder.bindView(user, nextIsHeader)
        } else if (holder is ContactsSectionAdapter.AnniversaryViewHolder) {
            holder.bindView(user, nextIsHeader)
        } else if (holder is EmptyStateViewHolder) {
            holder.bindView("We don't have contact info for ${user.first_name} yet.", PBIcons.user)
        }

    }

    override fun getItemViewType(position: Int): Int {
        // Uses AboutSectionAdapter's EMPTY code so that onCreateViewHolder, which checks that code
        // first, builds the empty-state holder.
        if (showEmptyState) return AboutSectionAdapter.AboutSectionFieldType.EMPTY.fieldType

        val fieldType = if (contactFields[position] is FieldDefinition) {
            val el = contactFields[position] as FieldDefinition

            // field_type is checked before field_name, so a definition whose type is email, phone
            // or slack is classified by that type even if its name is birth_date or start_date.
            when {
                el.field_type == "email" -> ContactsFieldType.EMAIL.fieldType
                el.field_type == "phone" -> ContactsFieldType.PHONE.fieldType
                el.field_type == "slack" -> ContactsFieldType.SLACK.fieldType
                el.field_name == "birth_date" -> ContactsFieldType.BIRTH_DATE.fieldType
                el.field_name == "start_date" -> ContactsFieldType.START_DATE.fieldType
                else -> throw RuntimeException("there is no type that matches the type " + el.field_type + ". make sure your using types correctly")
            }
        } else if (contactFields[position] is SocialProfile) {
            ContactsFieldType.SOCIAL_PROFILE.fieldType
        } else if (contactFields[position] is String) {
            // Any String entry is treated as a section header title.
            ContactsFieldType.HEADER.fieldType
        } else if (contactFields[position] is Status) {
            ContactsFieldType.STATUS.fieldType
        } else {
            // Entries of any other class also throw, so callers must build contactFields only from
            // FieldDefinition, SocialProfile, String or Status objects.
            throw RuntimeException("there is no type that matches the type " + contactFields[position] + ". make sure your using types correctly")
        }

        return fieldType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == AboutSectionAdapter.AboutSectionFieldType.EMPTY.fieldType) {
            return EmptyStateViewHolder(parent.inflate(R.layout.row_item_profile_empty_state))
        } else if (viewType == ContactsFieldType.EMAIL.fieldType) {
            return EmailContactFieldHolder(parent.inflate(R.layout.row_item_email))
        } else if (viewType == ContactsFieldType.PHONE.fieldType) {
            // Phone and social holders receive no click listener; SocialProfileContactFieldHolder
            // handles its own taps in onClick.
            return PhoneContactFieldHolder(parent.inflate(R.layout.row_item_phone), null)
        } else if (viewType == ContactsFieldType.SLACK.fieldType) {
            // Slack reuses the phone row layout and hides the phone-specific views in its own
            // bindView.
            return SlackContactFieldHolder(parent.inflate(R.layout.row_item_phone))
        } else if (viewType == ContactsFieldType.SOCIAL_PROFILE.fieldType) {
            return ContactsSectionAdapter.SocialProfileContactFieldHolder(parent.inflate(R.layout.row_item_social), null)
        } else if (viewType == ContactsFieldType.STATUS.fieldType) {
            return ContactsSectionAdapter.StatusViewHolder(parent.inflate(R.layout.row_item_status))
        } else if (viewType == ContactsFieldType.HEADER.fieldType) {
            return HeaderViewHolder(parent.inflate(R.layout.row_item_header))
        } else if (viewType == ContactsFieldType.START_DATE.fieldType) {
            // Start-date and birth-date rows reuse the status layout, filling its icon, title and
            // message views with fixed text.
            return ContactsSectionAdapter.AnniversaryViewHolder(parent.inflate(R.layout.row_item_status))
        } else if (viewType == ContactsFieldType.BIRTH_DATE.fieldType) {
            return ContactsSectionAdapter.BirthDayViewHolder(parent.inflate(R.layout.row_item_status))
        }

        throw RuntimeException("there is no type that matches the type " + viewType + ". make sure your using types correctly")
    }

    /**
     * Binds one SocialProfile entry: it looks up the provider for the title and icon, and opens
     * the profile URL when tapped.
     */
    class SocialProfileContactFieldHolder(var v: View, var onClickListener: ((View) -> Unit)?) : RecyclerView.ViewHolder(v) {

        /**
         * Set in bindView and read later by onClick, so a tap opens the profile most recently
         * bound to this recycled holder.
         */
        private lateinit var socialProfile: SocialProfile

        var tvSocialProfileTitle: TextView

        init {
            tvSocialProfileTitle = v.find(R.id.tv_field_title)
        }

        fun bindView(user: User, field: Any, hasItemAfter: Boolean) {
            // The tag is set to false here for every social row, whatever the caller passes.
            itemView.setTag(R.string.noSpaceAfter, false)
            socialProfile = field as SocialProfile

            val socialProfileProvider = SocialProfileProviderHelper().get(socialProfile.social_profile_provider_id)

            tvSocialProfileTitle.text = socialProfileProvider.name
            tvSocialProfileTitle.isFocusable = false
            tvSocialProfileTitle.isClickable = false

            // Only the five provider ids in Constants get a brand icon; any other provider gets a
            // generic new-window icon.
            val icon = when (socialProfileProvider.id) {
                Constants.SOCIAL_PROFILE_GITHUB -> PBIcons.github
                Constants.SOCIAL_PROFILE_FACEBOOK -> PBIcons.facebook
                Constants.SOCIAL_PROFILE_LINKEDIN -> PBIcons.linkedin
                Constants.SOCIAL_PROFILE_TWITTER -> PBIcons.twitter
                Constants.SOCIAL_PROFILE_PLUS -> PBIcons.google
                else -> PBIcons.window_new
            }

            val ib = IconDrawable(v.context, icon)
                    .colorRes(v.context, R.color.beldaraGrayDarker)
                    .actionBarSize(v.context)

            v.findViewById<ImageView>(R.id.iv_icon)
                    .setImageDrawable(ib)

            // The row, title, icon and chevron all trigger the same action, so a tap anywhere on
            // the row opens the profile.
            v.singleClick {
                onClick()
            }

            tvSocialProfileTitle.singleClick {
                onClick()
            }

            v.findViewById<ImageView>(R.id.iv_icon).singleClick {
                onClick()
            }

            v.findViewById<IconTextView>(R.id.iv_chevron).singleClick {
                onClick()
            }
        }

        /**
         * Any failure is caught and printed, so a malformed URL or a missing app to handle the
         * VIEW intent leaves the screen unchanged.
         */
        fun onClick() {
            try {
                val uri = Uri.parse(socialProfile.url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                v.context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    class StatusViewHolder(var v: View) : RecyclerView.ViewHolder(v) {

        /**
         * The title reads "<type name> <formatDate>" when the status type is known, and only the
         * formatted date otherwise.
         */
        fun bindView(status: Status, nextIsHeader: Boolean) {
            val stringBuilder = StringBuilder()
            itemView.setTag(R.string.noSpaceAfter, nextIsHeader)

            val type = StatusTypeHelper().get(status.status_type_id)
            if (type != null) {
                // icon names map to string resources with underscores
                val icon = type.icon.replace("-", "_")
                // getIdentifier returns 0 when no string resource has this name; the icon text is
                // then cleared.
                val id = v.context.resources.getIdentifier(icon, "string", v.context.packageName)
                if (id > 0) {
                    v.findViewById<IconTextView>(R.id.tv_status_type_icon).text = v.context.resources.getString(id)
                } else {
                    v.findViewById<IconTextView>(R.id.tv_status_type_icon).text = ""
                }

                val color = type.color
                // The color string goes straight to Color.parseColor, which throws
                // IllegalArgumentException for text it cannot parse.
                if (color != null) {
                    v.findViewById<IconTextView>(R.id.tv_status_type_icon).setTextColor(Color.parseColor(color))
                }

                stringBuilder.append("${type.name} ")
            }

            stringBuilder.append("${status.formatDate}")
            v.findViewById<TextView>(R.id.tv_status_title).text = stringBuilder.toString()

            // The message view is hidden rather than left empty, so statuses without a message
            // take no extra space.
            if (status.message != null) {
                v.findViewById<TextView>(R.id.tv_status_message).visibility = View.VISIBLE
                v.findViewById<TextView>(R.id.tv_status_message).text = status.message
            } else {
                v.findViewById<TextView>(R.id.tv_status_message).visibility = View.GONE
            }

            // Only the signed-in user's own statuses get a tap handler; other users' statuses are
            // display only.
            if (status.user_id == PrefsUtils.getCurrentUserID()) {
                itemView.singleClick {
                    val now = Calendar.getInstance(TimeZone.getTimeZone("UTC"))

                    // Editing is allowed only while the current UTC time is still before ends_at;
                    // for an expired status a toast explains why nothing opens.
                    if (now.time.before(DateUtils.dateFromString(status.ends_at))) {
                        itemView.context.startActivity(Intents.getMyStatus(itemView.context, status))
                    } else {
                        Toast.makeText(itemView.context, R.string.past_status_error, Toast.LENGTH_LONG).show()
                    }

                }
            }
        }
    }

    class BirthDayViewHolder(var v: View) : RecyclerView.ViewHolder(v) {

        fun bindView(user: User, nextIsHeader: Boolean) {
            itemView.setTag(R.string.noSpaceAfter, nextIsHeader)

            v.findViewById<IconTextView>(R.id.tv_status_type_icon).text = v.context.resources.getString(R.string.icon_birthday)
            v.findViewById<IconTextView>(R.id.tv_status_type_icon).setTextColor(v.context.resources.getColor(R.color.birthday, null))

            // birth_date must be in yyyy-MM-dd form; only month and day are compared, so the birth
            // year does not matter.
            val dateTime = user.birth_date.toDate("yyyy-MM-dd")
            if (isSameDayOfYear(dateTime, Dates.today)) {
                v.findViewById<TextView>(R.id.tv_status_title).text = String.format("Birthday")
            } else if (isSameDayOfYear(dateTime, Dates.tomorrow)) {
                v.findViewById<TextView>(R.id.tv_status_title).text = String.format("Birthday Tomorrow")
            } else {
                // Example: a birth_date of 1990-03-05 shows "Birthday Mar 5" (in an English
                // locale) when it is neither today nor tomorrow.
                val date = SimpleDateFormat("MMM d", Locale.getDefault()).format(dateTime)
                v.findViewById<TextView>(R.id.tv_status_title).text = String.format("Birthday $date")
            }

            v.findViewById<TextView>(R.id.tv_status_message).text = "Wishing ${user.first_name} a Happy Birthday!"
        }
    }


    class AnniversaryViewHolder(var v: View) : RecyclerView.ViewHolder(v) {

        fun bindView(user: User, nextIsHeader: Boolean) {
            itemView.setTag(R.string.noSpaceAfter, nextIsHeader)

            v.findViewById<IconTextView>(R.id.tv_status_type_icon).text = v.context.resources.getString(R.string.icon_trophy)
            v.findViewById<IconTextView>(R.id.tv_status_type_icon).setTextColor(v.context.resources.getColor(R.color.anniversery, null))

            val calendar = GregorianCalendar.getInstance()
            calendar.time = user.start_date.toDate("yyyy-MM-dd")
            // Counts calendar years only: a start date of 2023-12-01 gives 1 in January 2024,
            // before the actual anniversary.
            val year = GregorianCalendar.getInstance().get(Calendar.YEAR) - calendar.get(Calendar.YEAR)
            val yearString = if (year == 1) "year" else "years"
            // Moves the start date into the current year, so the comparisons and formatting below
            // refer to this year's anniversary date.
            calendar.set(Calendar.YEAR, GregorianCalendar.getInstance().get(Calendar.YEAR))

            // The company shown is the one currently selected in preferences, not one read from
            // the user record.
            val company = CompanyHelper().get(PrefsUtils.getSelectedCompanyID())

            // A year count of 0 means the user started this calendar year, so the row shows a
            // first-day welcome instead of an anniversary.
            if (year == 0) {
                if (DateUtils.isSameDay(calendar.time, Dates.today)) {
                    v.findViewById<TextView>(R.id.tv_status_title).text = String.format("First Day Today ")
                } else if (DateUtils.isSameDay(calendar.time, Dates.tomorrow)) {
                    v.findViewById<TextView>(R.id.tv_status_title).text = String.format("First Day Tomorrow")
                } else {
                    val date = SimpleDateFormat("EEEE, MMM d", Locale.getDefault()).format(calendar.time)
                    v.findViewById<TextView>(R.id.tv_status_title).text = String.format("First Day $date")
                }

                v.findViewById<TextView>(R.id.tv_status_message).text = "Welcome to ${company.name}, ${user.first_name}!"
            } else {
                // Because the calendar was moved to the current year, this month-and-day match
                // fires on each anniversary date.
                if (isSameDayOfYear(calendar.time, Dates.today)) {
                    v.findViewById<TextView>(R.id.tv_status_title).text = String.format("Anniversary ")
                } else if (isSameDayOfYear(calendar.time, Dates.tomorrow)) {
                    v.findViewById<TextView>(R.id.tv_status_title).text = String.format("Anniversary Tomorrow")
                } else {
                    val date = SimpleDateFormat("EEEE, MMM d", Locale.getDefault()).format(calendar.time)
                    v.findViewById<TextView>(R.id.tv_status_title).text = String.format("Anniversary $date")
                }

                // Example: a start date of 2021-06-10 viewed in 2024 shows "Celebrating 3 years at
                // <company>!".
                v.findViewById<TextView>(R.id.tv_status_message).text = "Celebrating $year $yearString at ${company.name}!"
            }
        }
    }


    /**
     * Shows the user's Slack handle in the phone row layout and opens that Slack user when tapped.
     */
    class SlackContactFieldHolder(var v: View) : BaseContactFieldHolder(v, null) {

        /**
         * Keeps the bound user so that openSlack, which runs later on a tap, can read the Slack
         * team and user ids.
         */
        private var mUser: User? = null

        override fun bindView(user: User, field: Any, nextIsHeader: Boolean) {
            super.bindView(user, field, nextIsHeader)
            mUser = user

            v.findViewById<IconTextView>(R.id.btn_phone).visibility = View.GONE
            v.findViewById<ImageView>(R.id.iv_phone_private).visibility = View.GONE

            // Expects user.apps to hold a "slack" entry parsed by Gson as a string map; the cast
            // throws if the entry is missing or of another type.
            val slack_user = user.apps["slack"] as LinkedTreeMap<String, String>
            tvValue.text = "@${slack_user["slack_handle"]}"

            v.singleClick { openSlack() }

            // The SMS button of the reused phone layout becomes a second way to open Slack.
            v.findViewById<IconButton>(R.id.btn_sms).singleClick { openSlack() }
        }

        fun openSlack() {
            try {
                val slack_user = mUser!!.apps["slack"] as Map<*, *>
                val uri = "slack://user?team=${slack_user["slack_team_id"]}&id=${slack_user["slack_id"]}"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                v.context.startActivity(intent)
            } catch (e: Exception) {
                // Every exception, including the one thrown when no app handles the deep link, is
                // reported as Slack not being installed.
                Toast.makeText(v.context, "Slack is not installed", Toast.LENGTH_LONG).show()
            }
        }
    }


}

/**
 * Compares only month and day of month in the default time zone and ignores the year. A February
 * 29 date therefore matches today or tomorrow only in leap years.
 */
private fun isSameDayOfYear(date: Date, other: Date): Boolean {
    val a = Calendar.getInstance().apply { time = date }
    val b = Calendar.getInstance().apply { time = other }
    return a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH)
}
