/*
 * Adapter that shows user search hits in a RecyclerView, with each row built from a SearchHitUsers
 * item. onCreateViewHolder inflates the row layout, and onBindViewHolder fills it in. Binding
 * highlights mSearchTerm in the job title and name and loads a rounded avatar. When neither the
 * title nor the name contains the term, the row shows one "Label: values" line, taken from the
 * first usable entry of the hit's highlight map after sorting with HighlightOrderComparator.
 * Tapping a row opens the profile screen with a "user_id" argument, using the cached user or
 * fetching it first.
 */
package com.beldara.adapters

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.navigation.Navigation
import com.android.volley.Response
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.Utils.Utils
import com.beldara.sdk.api.models.FieldDefinition
import com.beldara.sdk.api.models.search.SearchHitUsers
import com.beldara.transformations.RoundedTransformation
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.UIUtils
import com.beldara.utils.extensions.safeLet
import com.squareup.picasso.Picasso

/**
 * mContext hosts the progress dialog, the toast and the analytics call; mSearchTerm is matched
 * ignoring case when deciding which hit line to show.
 */
class SearchAdapterUsers(private val mContext: Context, hits: ArrayList<SearchHitUsers>, private val mSearchTerm: String) : androidx.recyclerview.widget.RecyclerView.Adapter<SearchAdapterUsers.ViewHolder>() {

    private val mDataset: List<SearchHitUsers> = hits

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class ViewHolder(var container: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(container) {
        var tv_initials: TextView? = null
        var tv_job_title: TextView
        var tv_search_hits: TextView
        var tv_user_name: TextView
        var iv_user_profile: ImageView
        init {
            itemView.setTag(R.string.noSpaceAfter, true)
            tv_job_title = container.findViewById(R.id.tv_job_title)
            tv_search_hits = container.findViewById(R.id.tv_search_hits)
            tv_user_name = container.findViewById(R.id.tv_user_name)
            iv_user_profile = container.findViewById(R.id.iv_profile_picture)
        }

    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // create a new view
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_search_user, parent, false)
        return ViewHolder(v)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val users = mDataset[position]

        // Visibility is set in both branches because holders are recycled, and a row would
        // otherwise keep the previous user's state.
        if (users._source.job_title != null) {
            holder.tv_job_title.visibility = View.VISIBLE
            holder.tv_job_title.text = UIUtils.highlightWords(users._source.job_title, mSearchTerm)
        } else {
            holder.tv_job_title.visibility = View.GONE
        }

        if (users._source.name != null) {
            holder.tv_user_name.text = UIUtils.highlightWords(users._source.name, mSearchTerm)
        } else {
            // Clearing the text stops a recycled row from showing another user's name.
            holder.tv_user_name.text = ""
        }

            val ctx = holder.iv_user_profile.getContext()
            val resources = ctx?.getResources()
            // Converts 4dp to pixels for the rounded avatar corners; on a screen with density 2.0
            // this gives 8 px.
            val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources?.getDisplayMetrics()).toInt()

        if (users._source.avatar_url != null) {
            Picasso.get().load(users._source.avatar_url)
                    .placeholder(R.drawable.ic_rounded_profile_default)
                    .transform(RoundedTransformation(margin, 0))
                    .into(holder.iv_user_profile)

            // The avatar takes no focus or clicks of its own, so a tap on it is handled by the
            // row.
            holder.iv_user_profile.setFocusable(false)
            holder.iv_user_profile.setFocusableInTouchMode(false)
            holder.iv_user_profile.setClickable(false)
            } else {
            // Without a URL the placeholder is set directly, which also replaces any avatar left
            // over from a recycled row.
            holder.iv_user_profile.setImageResource(R.drawable.ic_rounded_profile_default)
            }

        // When neither the name nor the job title matches the search term, show the first highlighted field
        holder.tv_search_hits.visibility = View.GONE
        // Hidden first, so the line stays hidden when the block below does not run or returns
        // early. The block uses job_title_user and name_user as non-null values.
        safeLet(users._source.job_title, users._source.name, users.highlight) { job_title_user, name_user, hitsMap ->
            if (job_title_user.toLowerCase().contains(mSearchTerm.toLowerCase()) || name_user.toLowerCase().contains(mSearchTerm.toLowerCase())) {
                // The rest of the block runs only when the term appears, ignoring case, in
                // neither the job title nor the name.
                return@safeLet
            }
            // Holds the field ids already labelled, so keys such as "f12:a" and "f12:b" give only
            // one line for "f12".
            val names = ArrayList<String>()
            val entries = ArrayList(hitsMap.entries)
            // Sorting first means the line comes from the highest-ranked key in HIGHLIGHT_ORDER.
            entries.sortWith(HighlightOrderComparator)
            var hitsHtml = ""
            loop@ for (entry in entries) {
                if (entry.key.contains("_folded")) {
                    continue@loop
                }
                var highlightHTML = ""
                when {
                    entry.key.contains(":") && entry.key.startsWith("f") -> {
                        // The part before the first colon is the field id, for example "f12:text"
                        // gives "f12".
                        val fieldId = entry.key.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                        if (names.contains(fieldId)) {
                            continue@loop
                        }
                        names.add(fieldId)
                        val app = BeldaraApplication.get()
                        // If no definition is found, the label stays empty and the line starts
                        // with ":".
                        val fieldDefinition: FieldDefinition? = app.fieldDefinitionHelper.get(fieldId)
                        if (fieldDefinition != null) {
                            highlightHTML += Utils.capWords(fieldDefinition.name)
                        }
                    }
                    entry.key == "birth_date" -> highlightHTML += "Birthday"
                    // Group name hits are labelled with the selected team name from preferences.
                    entry.key.contains("group_names") -> highlightHTML += PrefsUtils.getSelectedCompanyTeamName()
                    else -> {
                        // Strips the analyzer suffixes and turns snake case into words. For
                        // example, "job_title_fine_ngram" becomes "job_title", then "job title",
                        // and is then passed through Utils.capWords.
                        val matches = "(_coarse_edge_ngram|_fine_edge_ngram|_folded|_string|_coarse_ngram|_fine_ngram|_coarse_edge_ngram_folded|_fine_edge_ngram_folded|_coarse_ngram_folded|_fine_ngram_folded)".toRegex()
                        val stripped = entry.key.replace(matches, "")
                        val snakeReplaced = stripped.replace("_", " ")
                        val capitalized = Utils.capWords(snakeReplaced)
                        highlightHTML += capitalized
                    }
                }
                highlightHTML += ":"


                val values = entry.value

                for (value in values) {
                    var hitValue: String = value
                    // Phone extensions become readable, for example "555-1234;12" becomes
                    // "555-1234 x12".
                    if (entry.key.contains("phone") && hitValue.contains(";")) {
                        hitValue = hitValue.replace(";".toRegex(), " x")
                    }
                    // Each value is followed by a comma. For fields other than bio, the <em>
                    // markers become font colour tags, so Html.fromHtml draws the matches in blue.
                    highlightHTML += if (entry.key == "bio") {
                        " $hitValue,"
                    } else {
                        " ${hitValue.replace("<em>".toRegex(), "<font color='#4B9DE2'>").replace("</em>".toRegex(), "</font>")},"

                    }
                }

                // The trailing comma is removed, and the loop stops after the first entry that was
                // not skipped, so at most one field is shown.
                hitsHtml = highlightHTML.replace(",$".toRegex(), "")
                break@loop
            }

            // If every entry was skipped, hitsHtml is still empty and the view is shown blank.
            holder.tv_search_hits.text = Html.fromHtml(hitsHtml)
            holder.tv_search_hits.visibility = View.VISIBLE
        }

        // This applies the containment rule again outside safeLet, so the line is hidden whenever
        // the title or name matches, even if the other field is null.
        if (users._source.job_title != null && users._source.job_title.toLowerCase().contains(mSearchTerm.toLowerCase())) {
            holder.tv_search_hits.visibility = View.GONE
        } else if (users._source.name != null && users._source.name.toLowerCase().contains(mSearchTerm.toLowerCase())){
            holder.tv_search_hits.visibility = View.GONE
        }

        // The listener is replaced on each bind so that it holds the user item for the current
        // position.
        holder.container?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val bundle = Bundle()
                AnalyticsHelper.sendTrack(mContext, "Mobile Search Profile Tapped")

                val application = BeldaraApplication.get()
                // If the user is already held by userHelper, the app navigates right away;
                // otherwise it loads the user first.
                var user = application.userHelper.get(users._id)

                if (user == null) {
                    val progressDialog = ProgressDialog(mContext)
                    progressDialog.setMessage("Loading...")
                    progressDialog.show()

                    val application = BeldaraApplication.get()
                    // The dialog is dismissed on both success and error. On success, navigation
                    // uses the id returned by the API rather than the hit's _id.
                    application.api.getUser(users._id.toString(), Response.Listener { response ->
                        progressDialog.dismiss()
                        bundle.putLong("user_id", response.id)
                        Navigation.findNavController(view).navigate(R.id.action_to_beldaraProfileFragment, bundle)
                    }, Response.ErrorListener { error ->
                        progressDialog.dismiss()
                        Toast.makeText(mContext, "Unable to load. Try again", Toast.LENGTH_LONG).show()
                    })
                } else {
                    bundle.putLong("user_id", user.id)
                    Navigation.findNavController(view).navigate(R.id.action_to_beldaraProfileFragment, bundle)
                }
            }

        })

    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        // The row count always equals the size of the list passed to the constructor.
        return mDataset.size
    }

}
