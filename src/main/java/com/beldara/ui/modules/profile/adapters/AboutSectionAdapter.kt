/*
 * Shows a user's profile "about" details as RecyclerView rows. The list mixes String section
 * headers with FieldDefinition fields. getItemViewType turns each item's field_type into an int
 * from AboutSectionFieldType, onCreateViewHolder turns that int into a holder class and layout,
 * and onBindViewHolder hands the user and item to that holder. Every field holder calls the base
 * bindView first, which sets the title and the long-press copy behaviour, and then fills its own
 * value. The showEmptyState flag is set in init and in updateData, and while it is true the whole
 * list collapses to one empty-state row.
 */
package com.beldara.ui.modules.profile.adapters

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.borjabravo.readmoretextview.ReadMoreTextView
import com.joanzapata.iconify.fonts.PBIcons
import com.joanzapata.iconify.widget.IconTextView
import com.pawegio.kandroid.find
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.layouts.FlowLayout
import com.beldara.layouts.RoundedImageView
import com.beldara.sdk.Utils.BlobUtils
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.CompanyHelper
import com.beldara.sdk.api.helpers.SocialProfileProviderHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.FieldDefinition
import com.beldara.sdk.api.models.SocialProfile
import com.beldara.sdk.api.models.User
import com.beldara.ui.modules.profile.ViewHolders.EmptyStateViewHolder
import com.beldara.ui.modules.profile.ViewHolders.HeaderViewHolder
import com.beldara.utils.UIUtils
import com.beldara.utils.extensions.inflate
import com.beldara.utils.extensions.singleClick
import com.squareup.picasso.Picasso

import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.linkify.LinkifyPlugin

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Both user and aboutFields are vars because updateData swaps them in place. Every bind reads
 * whichever values are current at that moment.
 */
class AboutSectionAdapter(private var user: User, private var aboutFields: ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * While true, getItemCount and getItemViewType ignore aboutFields and report a single EMPTY
     * row. It must be recomputed whenever aboutFields is replaced.
     */
    private var showEmptyState: Boolean = false

    /**
     * The fieldType ints are the RecyclerView view types. ARRAY and ENUM share one holder. HEADER
     * and EMPTY never come from a field_type string: HEADER comes from a String item and EMPTY
     * from showEmptyState.
     */
    enum class AboutSectionFieldType(val fieldType: Int) {
        STRING(0),
        DATE(1),
        ARRAY(2),
        USER(3),
        BOOLEAN(4),
        ADDRESS(5),
        ENUM(6),
        HEADER(7),
        EMPTY(8)
    }

    init {
        // For example, an empty list gives getItemCount 1 and view type 8.
        this.showEmptyState = aboutFields.size == 0
    }

    /**
     * Replaces the items, recomputes the empty flag, and reloads the user so that every row binds
     * fresh values.
     */
    fun updateData(updatedAboutField: ArrayList<Any>){
        showEmptyState = updatedAboutField.size == 0
        aboutFields = updatedAboutField
        // Reloads the user by id from UserHelper. The !! throws a NullPointerException if no
        // stored user matches.
        user = UserHelper().get(user.id.toString())!!
        // A full data-set change is signalled because both the list and the empty flag may have
        // changed together.
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return if (showEmptyState) 1 else aboutFields.size
    }

    /**
     * Dispatches on the holder's class, which onCreateViewHolder chose from getItemViewType. Field
     * holders therefore use their own overridden bindView.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is BaseAboutSectionFieldHolder){
            holder.bindView(user, aboutFields[position])
        }else if (holder is HeaderViewHolder) {
            // Header positions hold plain Strings. This cast relies on getItemViewType having
            // returned HEADER for this position.
            val title = aboutFields[position] as String
            // The subtitle names the company whose id is currently stored in PrefsUtils.
            val company = CompanyHelper().get(PrefsUtils.getSelectedCompanyID())
            val subtitle = String.format("Only visible to you and %s Admins", company.name)
            holder.bindView(title, subtitle, PBIcons.lock_closed)
        }else if (holder is EmptyStateViewHolder){
            val title = "We don't have additional info about " + user.first_name + " yet."
            holder.bindView(title, PBIcons.thumbs_up)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With the empty state on, position is not used to index aboutFields, so an empty list
        // never goes out of bounds.
        if(showEmptyState) return AboutSectionFieldType.EMPTY.fieldType

        val field = aboutFields[position]
        if (field is FieldDefinition) {
            // Example: "enum" returns 6, which maps to ArrayEnumFieldHolder. Any other field_type,
            // such as "email" or "phone", returns 0 and is rendered by StringFieldHolder.
            when {
                field.field_type == "string" -> return AboutSectionFieldType.STRING.fieldType
                field.field_type == "date" -> return AboutSectionFieldType.DATE.fieldType
                field.field_type == "array" -> return AboutSectionFieldType.ARRAY.fieldType
                field.field_type == "user" -> return AboutSectionFieldType.USER.fieldType
                field.field_type == "boolean" -> return AboutSectionFieldType.BOOLEAN.fieldType
                field.field_type == "address" -> return AboutSectionFieldType.ADDRESS.fieldType
                field.field_type == "enum" -> return AboutSectionFieldType.ENUM.fieldType
                else -> return 0
            }
        } else if (field is String)
            return AboutSectionFieldType.HEADER.fieldType

        // Items that are neither FieldDefinition nor String, such as SocialProfile, fall through
        // to 0 and get a StringFieldHolder.
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // STRING, DATE, BOOLEAN and ADDRESS all share row_item_regular. The holders differ only in
        // how they fill it. An int outside these cases throws.
        return when {
            viewType == AboutSectionFieldType.EMPTY.fieldType -> EmptyStateViewHolder(parent.inflate(R.layout.row_item_profile_empty_state))
            viewType == AboutSectionFieldType.HEADER.fieldType -> HeaderViewHolder(parent.inflate(R.layout.row_item_header))
            viewType == AboutSectionFieldType.STRING.fieldType -> StringFieldHolder(parent.inflate(R.layout.row_item_regular))
            viewType == AboutSectionFieldType.DATE.fieldType -> DateFieldHolder(parent.inflate(R.layout.row_item_regular))
            viewType == AboutSectionFieldType.ARRAY.fieldType || viewType == AboutSectionFieldType.ENUM.fieldType -> ArrayEnumFieldHolder(parent.inflate(R.layout.row_item_array))
            viewType == AboutSectionFieldType.USER.fieldType -> UserFieldHolder(parent.inflate(R.layout.row_item_user))
            viewType == AboutSectionFieldType.BOOLEAN.fieldType -> BooleanFieldHolder(parent.inflate(R.layout.row_item_regular))
            viewType == AboutSectionFieldType.ADDRESS.fieldType -> AddressFieldHolder(parent.inflate(R.layout.row_item_regular))
            else -> throw RuntimeException("there is no type that matches the type $viewType. make sure your using types correctly")
        }
    }

    /**
     * Base holder for every field row. It keeps the root view v for context, navigation and
     * listeners, and it sets the title plus the long-press behaviour. Subclasses call
     * super.bindView before writing the value.
     */
    open class BaseAboutSectionFieldHolder(var v: View) : RecyclerView.ViewHolder(v) {
        var tvTitle: TextView = v.find(R.id.tv_field_title)
        var tvValue: TextView = v.find(R.id.tv_field_value)

        open fun bindView(user: User?, field: Any) {
            // Resets this row's tag under R.string.noSpaceAfter to false on every bind, so a
            // recycled row does not carry over a previous value.
            itemView.setTag(R.string.noSpaceAfter, false)
            var fieldTitle = ""
            if (field is FieldDefinition) {
                fieldTitle = field.name
                // For these text-like types, a long press copies the displayed value, from
                // getStaticField, under the field's name. The !! throws when the user has no value
                // for that field.
                if (field.field_type == "string" || field.field_type == "address" || field.field_type == "date"
                        || field.field_type == "email" || field.field_type == "phone") {
                    v.setOnLongClickListener {
                        copyToClipboard(field.name, user!!.getStaticField(field.field_name)!!)
                        true
                    }
                } else {
                    // The listener is replaced rather than left alone because rows are recycled.
                    // Returning false leaves the long press unconsumed.
                    v.setOnLongClickListener { false }
                }
            }
            else if (field is SocialProfile) {
                // A social profile's title is the name of its provider, looked up by provider id.
                val provider = SocialProfileProviderHelper().get(field.social_profile_provider_id)
                fieldTitle = provider.name
            }
            // Items of any other type leave the title empty.
            tvTitle.text = fieldTitle
        }

        /**
         * Puts the value on the clipboard as plain text labelled with the title, then shows a long
         * toast naming that title.
         */
        private fun copyToClipboard(title: String, value: String) {
            val clipboard = v.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(title, value)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(v.context, "$title has been copied!", Toast.LENGTH_LONG).show()
        }
    }

    class StringFieldHolder(v: View) : BaseAboutSectionFieldHolder(v) {

        override fun bindView(user: User?, field: Any) {
            super.bindView(user, field)
            // The cast requires the value view in row_item_regular to be a ReadMoreTextView.
            val mTvValue = tvValue as ReadMoreTextView

            if (field is FieldDefinition) {
                // Long fields collapse after 4 lines and become focusable. Other fields collapse
                // after 10 lines.
                if (field.isLongField) {
                    mTvValue.isFocusable = field.isLongField
                    mTvValue.trimLines = 4
                }else{
                    mTvValue.trimLines = 10
                }
                val fieldValue = user!!.getStaticField(field.field_name)
                if(fieldValue != null) {
                    // A Markwon instance is built on each bind. It renders markdown with
                    // strikethrough and inline HTML, auto-links plain URLs, uses zero-height
                    // heading breaks, and colours links with beldaraPrimaryColor.
                    val markwon = Markwon.builder(itemView.context)
                            .usePlugin(StrikethroughPlugin.create())
                            .usePlugin(LinkifyPlugin.create())
                            .usePlugin(HtmlPlugin.create())
                            .usePlugin(object : AbstractMarkwonPlugin() {
                                override fun configureTheme(builder: MarkwonTheme.Builder) {
                                    builder.headingBreakHeight(0)
                                            .linkColor(itemView.context.getColor(R.color.beldaraPrimaryColor))
                                }
                            })
                            .build()
                    // toMarkdown parses and renders the text into a styled result.
                    // setParsedMarkdown then puts that result into the view.
                    val markdown = markwon.toMarkdown(fieldValue)
                    markwon.setParsedMarkdown(mTvValue,markdown)
                }else{
                    mTvValue.text = fieldValue
                }
            }
        }
    }

    class DateFieldHolder(v: View) : BaseAboutSectionFieldHolder(v) {

        override fun bindView(user: User?, field: Any) {
            super.bindView(user, field)
            if (field is FieldDefinition) {
                // The shown text comes from getStaticField. The raw stored value is read
                // separately because only that raw value is parsed as a date.
                tvValue.text = user!!.getStaticField(field.field_name)
                val rawFieldValue = user.getRawValue(field.field_name)
                // Raw values, birth_date included, are stored and parsed as yyyy-MM-dd. A
                // ParseException is logged, and the chevron is then left as it was.
                var dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                if(field.field_name == "birth_date"){
                    dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                }
                try {
                    // For example, "1990-04-17" parses to 17 April 1990. A value in any other
                    // shape raises a ParseException and skips the click and chevron updates.
                    val date = dateFormat.parse(rawFieldValue)
                    if(field.field_name == "birth_date"){
                        // a birthday opens the list of users born in the same month
                        v.singleClick {onClick(date)}
                        val chevron = v.findViewById<IconTextView>(R.id.iv_chevron)
                        chevron.visibility = View.VISIBLE
                        UIUtils.formatDateNoYear(date, DateFormat.LONG)
                    }else{
                        // The click listener is cleared and the chevron hidden because this
                        // recycled row may earlier have shown a birthday.
                        v.setOnClickListener(null)
                        val chevron = v.findViewById<IconTextView>(R.id.iv_chevron)
                        chevron.visibility = View.GONE
                        DateFormat.getDateInstance(DateFormat.LONG , Locale.getDefault()).format(date)
                    }

                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Finds every user whose stored birth_date contains the date's month between dashes. An
         * April date queries birth_date LIKE '%-04-%'. Navigation to the user list, titled "April
         * Birthdays" for example, only happens when at least one user matches. Any exception is
         * logged.
         */
        private fun onClick(date:Date){
            val em=Bundle()
            val users_id: ArrayList<Long> = arrayListOf()

            try{
                val dateFormat = SimpleDateFormat("MM", Locale.getDefault())
                val profs = BeldaraApplication.get().userHelper.getAll(arrayOf("_id"), "birth_date LIKE '%-" + dateFormat.format(date) + "-%'", null)
                for (item in profs) {
                    users_id?.add(item.id)
                }
                if(users_id.size != 0 ){
                    em.putSerializable("users_ids", users_id)
                    em.putString("title", SimpleDateFormat("MMMM", Locale.getDefault()).format(date) + " Birthdays")
                    Navigation.findNavController(v).navigate(R.id.action_to_userListFragment,em)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    class ArrayEnumFieldHolder(v: View) : BaseAboutSectionFieldHolder(v) {
        /**
         * Holds one token view per array or enum value. Tokens are rebuilt on every bind.
         */
        var flowLayout: FlowLayout = v.find(R.id.flowLayout)

        override fun bindView(user: User?, field: Any) {
            super.bindView(user, field)
            // The item is assumed to be a FieldDefinition. When no list can be read, an empty list
            // is used and no tokens are added.
            val arrayList = getArrayListFromField(user!!, field as FieldDefinition) ?: arrayListOf<String>()

            // Removes tokens left by the previous item bound to this recycled row.
            flowLayout.removeAllViews()
            for (item in arrayList) {
                val tv = View.inflate(v.context, R.layout.array_token_item, null) as TextView
                // Both arguments are 8dp converted to pixels for the current display. At density 2
                // that is 16 px.
                tv.layoutParams = FlowLayout.LayoutParams(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, v.context.resources.displayMetrics).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, v.context.resources.displayMetrics).toInt()
                )
                tv.textSize = 16f
                tv.text = item

                //here we add click event to jump to a user list fragment that include all the users who share the same value
                tv.setOnClickListener {
                    val em=Bundle()
                    val users_id:ArrayList<Long> = arrayListOf()


                    val profs= BeldaraApplication.get().userHelper.getAll(null, null)!!
                    for(usr in profs){
                        if(field.field_name=="skills"){
                            if(usr.skills.contains(item))
                                users_id?.add(usr.id)
                        }else if(field.field_name=="interests"){
                            if(usr.interests.contains(item))
                                users_id?.add(usr.id)
                        }else{
                            // A custom field may hold either a single String or a list of Strings.
                            // A single String is wrapped in a one-item list so one contains check
                            // covers both.
                            if(usr.custom_fields[field.field_name] != null){
                                val custom_article_info:ArrayList<String>
                                val item_name= usr.custom_fields[field.field_name]
                                if(item_name is String) {
                                    custom_article_info = arrayListOf(usr.custom_fields[field.field_name] as String)
                                }else{
                                    custom_article_info= usr.custom_fields[field.field_name] as ArrayList<String>
                                }
                                if(custom_article_info.contains(item))
                                    users_id?.add(usr.id)
                            }
                        }
                    }
                    // Navigation only happens when some user matches. The user list is titled with
                    // the token's text.
                    if(users_id.size != 0 ){
                        em.putSerializable("users_ids", users_id)
                        em.putString("title", item)
                        Navigation.findNavController(v).navigate(R.id.action_to_userListFragment,em)
                    }

                }

                flowLayout.addView(tv)
            }
        }

        /**
         * First reads a User member named after field_name by reflection. Any exception, such as
         * no such member or a failed cast, falls back to custom_fields. The result is a one-item
         * list for a String, the list itself for an ArrayList, and null otherwise.
         */
        private fun getArrayListFromField(user: User, fieldDefinition: FieldDefinition): ArrayList<String>? {
            var result: ArrayList<String>? = null
            try {
                val field = User::class.java.getDeclaredField(fieldDefinition.field_name)
                field.isAccessible = true
                result = BlobUtils.getArrayFieldValue(field, user) as ArrayList<String>
            } catch (e: Exception) {
                var tmp = user.custom_fields[fieldDefinition.field_name]
                if (tmp is String) {
                    result = arrayListOf(tmp)
                } else if (tmp is ArrayList<*>) {
                    result = tmp as ArrayList<String>?
                }
            }

            return result
        }
    }

    class UserFieldHolder(v: View) : BaseAboutSectionFieldHolder(v) {
        private var tv_userName: TextView = v.find(R.id.tv_name)
        private var tv_userTitle: TextView = v.find(R.id.tv_user_title)
        private var iv_userProfile: RoundedImageView = v.find(R.id.iv_profile_image)
        /**
         * Holds the user referenced by the last bind, which the click lambda reads when it runs.
         */
        private var fieldUser: User? = null

        override fun bindView(user: User?, field: Any) {
            super.bindView(user, field)
            // Both name views are made unfocusable.
            tv_userTitle.isFocusable = false
            tv_userName.isFocusable = false
            if (field is FieldDefinition) {
                if (user != null) {
                    // The field's stored value is used as the id of the referenced user.
                    fieldUser = UserHelper().get(user.getStaticField(field.field_name)!!)
                    tv_userName.text =String.format("%s %s", fieldUser!!.first_name,fieldUser!!.last_name)
                    tv_userTitle.text = fieldUser!!.job_title
                    // Loads the referenced user's small avatar, showing avatar_default until it
                    // arrives.
                    Picasso.get().load(UIUtils.getUserAvatarUrl(fieldUser, "small")).placeholder(v.context.resources.getDrawable(R.drawable.avatar_default, null)).into(iv_userProfile)
                    v.singleClick {
                        val selectedUser = fieldUser
                        // Clicking does nothing when the referenced user is the signed-in user.
                        if (selectedUser != null && selectedUser.id != PrefsUtils.getCurrentUserID()) {
                            val bundle = Bundle()
                            bundle.putLong("user_id", selectedUser.id)
                            // Opens the same profile screen again, this time for the referenced
                            // user's id.
                            Navigation.findNavController(v).navigate(R.id.action_beldaraProfileFragment_self, bundle)
                        }
                    }
                }else{
                    tv_userName.text=""
                    tv_userTitle.text = fieldUser!!.job_title
                    iv_userProfile.setImageResource(R.drawable.avatar_default)
                }
            }
        }
    }

    /**
     * Shows the field's value exactly as getStaticField returns it.
     */
    class BooleanFieldHolder(v: View) : BaseAboutSectionFieldHolder(v) {
        override fun bindView(user: User?, field: Any) {
            super.bindView(user, field)
            if (field is FieldDefinition) {
                tvValue.text = user!!.getStaticField(field.field_name)
            }
        }
    }

    class AddressFieldHolder(v: View) : BaseAboutSectionFieldHolder(v) {
        override fun bindView(user: User?, field: Any) {
            super.bindView(user, field)
            if (field is FieldDefinition) {
                val textView = tvValue as ReadMoreTextView
                // Addresses collapse after 10 lines.
                textView.trimLines = 10
                textView.text = user!!.getStaticField(field.field_name)

                // an address opens in a maps app
                val view = v.findViewById<IconTextView>(R.id.iv_chevron)
                view.visibility = View.VISIBLE
                v.singleClick {
                    try {
                        // The address text is URI-encoded into a geo query, so a space becomes
                        // %20. Any app that handles ACTION_VIEW for geo URIs can open it.
                        val addr = BlobUtils.getStringValueFromField(field , user)
                        val gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(addr))
                        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not
                        // an Activity.
                        mapIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        v.context.startActivity(mapIntent)
                    }catch (e : Exception){
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
