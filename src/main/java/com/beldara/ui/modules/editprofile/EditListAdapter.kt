/*
 * RecyclerView adapter for the profile editor. setData installs the field definitions and reloads
 * the user; FieldHolder binds each row as a text box or a switch and opens a dialog to pick dates,
 * teams and choices. Every change goes through edited, which updates newValues and asks the
 * fragment to enable saving according to isValid. The fragment reads values to send through
 * getTextValue, and setNewValues clears them. Rows compare against storedValue, which is built
 * from the loaded user, so updateUser must run whenever the saved copy changes.
 */
package com.beldara.ui.modules.editprofile

import android.app.DatePickerDialog
import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.beldara.R
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.CompanyHelper
import com.beldara.sdk.api.helpers.GroupHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.FieldDefinition
import com.beldara.sdk.api.models.Group
import com.beldara.sdk.api.models.User
import com.beldara.utils.UIUtils
import com.beldara.utils.isValidEmailAddress

import java.util.Calendar

/**
 * One edit row per field definition of a profile editor tab. Edits are kept as text in
 * newValues, keyed by field_name ("teams" for the teams field), until the fragment saves them;
 * a value edited back to the stored one is dropped again.
 */
class EditListAdapter(private val fragment: BeldaraProfileEditFragment) : RecyclerView.Adapter<EditListAdapter.FieldHolder>() {

    /**
     * Replaced whole by setData; adapter positions index straight into it.
     */
    private var fields = ArrayList<FieldDefinition>()
    /**
     * Null before updateUser runs, or when the current user is not in the database; storedValue
     * then gives empty text for every field.
     */
    private var user: User? = null

    /**
     * Keys come from keyOf; values are a row's text, or YES/NO for switch rows.
     */
    val newValues = HashMap<String, String>()

    /**
     * The teams the user belongs to, including a pending edit of the "teams" row.
     */
    var currentGroups: Collection<Group> = ArrayList()

    fun setData(data: ArrayList<FieldDefinition>) {
        fields = data
        // The user is reloaded before the rows are notified, so they bind against fresh stored
        // values.
        updateUser()
        notifyDataSetChanged()
    }

    /**
     * Reloads the signed-in user from the database, where a save has stored the server's copy.
     * Pending edits stay.
     */
    fun updateUser() {
        user = UserHelper().get(PrefsUtils.getCurrentUserID())
        // An unsaved team pick keeps its selection rather than being overwritten by the saved
        // groups.
        if (!newValues.containsKey("teams")) {
            currentGroups = savedGroups()
        }
    }

    /**
     * Drops the pending edits, so the rows show the stored values again.
     */
    fun setNewValues() {
        // The map is cleared first so that updateUser, no longer seeing the "teams" key, resets
        // currentGroups to the saved groups.
        newValues.clear()
        updateUser()
    }

    fun isValid(): Boolean {
        for (field in fields) {
            // Only edited fields are checked; an untouched required field passes even when its
            // stored value is empty.
            val text = newValues[keyOf(field)] ?: continue
            if (field.isRequired && text.isBlank()) return false
            // A blank email passes here, so a field that is not required can be cleared.
            if (field.field_type == FieldDefinition.TYPE_EMAIL && text.isNotBlank() && !text.isValidEmailAddress()) return false
        }
        return true
    }

    /**
     * The pending value as it is sent: a JSON array for list fields, YES/NO for yes/no fields,
     * the text otherwise.
     */
    fun getTextValue(key: String): String? {
        val text = newValues[key] ?: return null
        // A key that matches no field is returned as plain text.
        val field = fields.firstOrNull { keyOf(it) == key } ?: return text
        // For a list field, "a, b,,c" is sent as ["a","b","c"].
        return if (isList(field)) Gson().toJson(splitList(text)) else text
    }

    override fun getItemCount(): Int = fields.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldHolder = FieldHolder(parent.context)

    override fun onBindViewHolder(holder: FieldHolder, position: Int) {
        holder.bind(fields[position])
    }

    /**
     * Teams rows use the fixed key "teams" whatever their field_name is.
     */
    private fun keyOf(field: FieldDefinition): String =
            if (field.field_type == FieldDefinition.TYPE_TEAMS) "teams" else field.field_name

    /**
     * getFieldType 1 is always sent as a list; 10 only when isMultiple is set.
     */
    private fun isList(field: FieldDefinition): Boolean =
            UIUtils.getFieldType(field) == 1 || (UIUtils.getFieldType(field) == 10 && field.isMultiple)

    /**
     * Splits on commas, trims and drops empty parts: " x , ,y" gives [x, y].
     */
    private fun splitList(text: String): ArrayList<String> =
            ArrayList(text.split(",").map { it.trim() }.filter { it.isNotEmpty() })

    /**
     * An empty list when there is no user or it has no group links.
     */
    private fun savedGroups(): ArrayList<Group> =
            user?.links?.groups?.let { GroupHelper().getUserGroups(it) } ?: ArrayList()

    /**
     * The saved value as text, in the same form that edits are stored in, so edited can compare
     * the two directly.
     */
    private fun storedValue(field: FieldDefinition): String {
        val u = user ?: return ""
        if (field.field_type == FieldDefinition.TYPE_TEAMS) {
            return savedGroups().joinToString(", ") { it.name }
        }
        // Location shows the name of the first linked location rather than a raw field value.
        if (field.field_name == "location" && !u.links?.locations.isNullOrEmpty()) {
            return GroupHelper().getUserLocation(u.links!!.locations!![0])?.name ?: ""
        }
        val raw = u.getRawValue(field.field_name) ?: ""
        if (UIUtils.getFieldType(field) == 11) {
            // Both "true" and "YES" read as YES; anything else, including a missing value, reads
            // as NO.
            return if (raw == "true" || raw == "YES") "YES" else "NO"
        }
        return raw
    }

    private fun shownValue(field: FieldDefinition): String = newValues[keyOf(field)] ?: storedValue(field)

    private fun choices(field: FieldDefinition): List<String> {
        // valid_values come first; apart from those, only location has a list, made from all known
        // locations.
        if (!field.valid_values.isNullOrEmpty()) return field.valid_values
        if (field.field_name == "location") return GroupHelper().getAllLocations()?.map { it.name } ?: emptyList()
        return emptyList()
    }

    /**
     * Builds its views in code; a holder is reused for whatever field it is bound to next.
     */
    inner class FieldHolder(context: Context) : RecyclerView.ViewHolder(LinearLayout(context)) {
        private val tvTitle = TextView(context)
        private val etValue = BeldaraEditText(context)
        private val swValue = SwitchCompat(context)
        private var field: FieldDefinition? = null
        /**
         * True while bind fills the widgets, so their listeners do not mistake that for an edit by
         * the user.
         */
        private var binding = false

        init {
            val root = itemView as LinearLayout
            root.orientation = LinearLayout.VERTICAL
            root.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val padding = UIUtils.convertDpToPx(context, 16f)
            root.setPadding(padding, padding / 2, padding, padding / 2)
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.beldaraGrayDarker))
            root.addView(tvTitle)
            root.addView(etValue, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            root.addView(swValue)

            etValue.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Also fires when a picker dialog sets the text, which is how picks reach
                    // newValues.
                    if (!binding) edited(s.toString())
                }
            })
            swValue.setOnCheckedChangeListener { _, checked ->
                if (!binding) edited(if (checked) "YES" else "NO")
            }
            // pick has no branch for typed field types, so a click on those rows does nothing.
            etValue.setOnClickListener { pick() }
        }

        fun bind(field: FieldDefinition) {
            binding = true
            this.field = field
            // A field with no name is titled with the company's term for groups.
            tvTitle.text = field.name ?: CompanyHelper().groupsTerminology()
            val value = shownValue(field)
            val isBoolean = UIUtils.getFieldType(field) == 11
            // Dates, choices and teams are picked in a dialog, not typed.
            val picked = field.field_type == FieldDefinition.TYPE_DATE || field.field_type == FieldDefinition.TYPE_TEAMS ||
                    UIUtils.getFieldType(field) == 10

            etValue.visibility = if (isBoolean) View.GONE else View.VISIBLE
            swValue.visibility = if (isBoolean) View.VISIBLE else View.GONE
            // Fields the owner may not edit are still shown, but disabled.
            etValue.isEnabled = field.isEditable_by_owner
            swValue.isEnabled = field.isEditable_by_owner
            // Picked rows cannot take focus, so a tap opens the dialog rather than the keyboard.
            etValue.isFocusable = !picked
            etValue.isFocusableInTouchMode = !picked
            etValue.inputType = when (field.field_type) {
                FieldDefinition.TYPE_EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                FieldDefinition.TYPE_PHONE -> InputType.TYPE_CLASS_PHONE
                else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                        (if (field.isLongField) InputType.TYPE_TEXT_FLAG_MULTI_LINE else 0)
            }
            etValue.hint = field.hint
            // Both widgets receive the value; on a switch row the hidden text box holds it as
            // well.
            etValue.setText(value)
            swValue.isChecked = value == "YES"
            // Cleared only after every setter has run, so their listeners all see binding set.
            binding = false
        }

        private fun edited(text: String) {
            val field = this.field ?: return
            // Compared with the stored text, so typing the original value back removes the key.
            if (text == storedValue(field)) {
                newValues.remove(keyOf(field))
            } else {
                newValues[keyOf(field)] = text
            }
            // isValid checks every pending edit, not just this row.
            fragment.toggleSaveButtonState(isValid())
        }

        private fun pick() {
            val field = this.field ?: return
            val context = itemView.context
            when {
                field.field_type == FieldDefinition.TYPE_DATE -> {
                    val calendar = Calendar.getInstance()
                    // parts[1] is one-based, so a month of 7 becomes Calendar index 6; unreadable
                    // parts fall back to the current year, January or day 1.
                    val parts = etValue.text.toString().split("-")
                    if (parts.size == 3) {
                        calendar.set(parts[0].toIntOrNull() ?: calendar.get(Calendar.YEAR),
                                (parts[1].toIntOrNull() ?: 1) - 1, parts[2].toIntOrNull() ?: 1)
                    }
                    DatePickerDialog(context, { _, year, month, day ->
                        etValue.setText(String.format("%04d-%02d-%02d", year, month + 1, day))
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
                }
                field.field_type == FieldDefinition.TYPE_TEAMS -> {
                    val teams = GroupHelper().getAllVisibileGroups() ?: ArrayList()
                    // Teams are ticked by id, so the dialog reflects currentGroups, including a
                    // pick that is not yet saved.
                    val checked = BooleanArray(teams.size) { i -> currentGroups.any { it.id == teams[i].id } }
                    AlertDialog.Builder(context)
                            .setTitle(tvTitle.text)
                            .setMultiChoiceItems(teams.map { it.name }.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
                            .setPositiveButton(R.string.ok) { _, _ ->
                                currentGroups = teams.filterIndexed { i, _ -> checked[i] }
                                // currentGroups is updated before setText, whose watcher then
                                // stores the joined names under "teams".
                                etValue.setText(currentGroups.joinToString(", ") { it.name })
                            }
                            .show()
                }
                UIUtils.getFieldType(field) == 10 -> {
                    val options = choices(field).toTypedArray()
                    if (field.isMultiple) {
                        val current = splitList(etValue.text.toString())
                        // Ticks the options whose exact text appears in the current
                        // comma-separated list.
                        val checked = BooleanArray(options.size) { current.contains(options[it]) }
                        AlertDialog.Builder(context)
                                .setTitle(field.name)
                                .setMultiChoiceItems(options, checked) { _, which, isChecked -> checked[which] = isChecked }
                                .setPositiveButton(R.string.ok) { _, _ ->
                                    etValue.setText(options.filterIndexed { i, _ -> checked[i] }.joinToString(", "))
                                }
                                .show()
                    } else {
                        AlertDialog.Builder(context)
                                .setTitle(field.name)
                                .setItems(options) { _, which -> etValue.setText(options[which]) }
                                .show()
                    }
                }
            }
        }
    }
}
