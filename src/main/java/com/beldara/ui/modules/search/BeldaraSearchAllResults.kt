/*
 * Shows every result of one search, either people or groups, on the shared list layout.
 * onCreateView copies the result items, the query text and the search type from the fragment
 * arguments and wires the back button. onResume then titles the screen with the quoted query and
 * attaches a one-section adapter chosen by the type. The arguments must carry all three keys;
 * without them the lateinit fields stay unset and onResume throws.
 */
package com.beldara.ui.modules.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lb.auto_fit_textview.AutoResizeTextView
import com.beldara.R
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.modules.search.model.SearchType
import com.beldara.ui.modules.search.sections.GroupSearchSection
import com.beldara.ui.modules.search.sections.UserSearchSection
import com.beldara.utils.extensions.singleClick

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class BeldaraSearchAllResults: BeldaraNavFragment(R.color.beldaraGrayLightest){

    override fun getFragmentTag(): String = "Search All Results Screen"

    lateinit var searchType: SearchType
    lateinit var query: String
    lateinit var items: ArrayList<Any>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = layoutInflater.inflate(R.layout.fragment_list_view, container, false)

        arguments?.let {
            items = it.getSerializable("search_items") as ArrayList<Any>
            // The !! throws if search_query is absent from the arguments.
            query = it.getString("search_query")!!
            searchType = it.getSerializable("search_type") as SearchType
        }

        view.findViewById<ImageButton>(R.id.btn_back).singleClick {
            Navigation.findNavController(it!!).navigateUp()
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        val adapter = SectionedRecyclerViewAdapter().apply {
            // USER gets the people section, and every other SearchType falls through to the group
            // section.
            when(searchType){
                SearchType.USER -> {
                    requireView().findViewById<AutoResizeTextView>(R.id.tvTitle).text = "\"$query\" in People"
                    addSection(UserSearchSection(items, query, false))
                }
                else -> {
                    requireView().findViewById<AutoResizeTextView>(R.id.tvTitle).text = "\"$query\" in Groups"
                    addSection(GroupSearchSection(items, query, false))
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerview).apply{
            // Inside apply, the local adapter shadows the RecyclerView property, so this. is
            // needed to assign it. notifyDataSetChanged then acts on that same local adapter.
            this.adapter = adapter
            adapter.notifyDataSetChanged()
            layoutManager = LinearLayoutManager(this@BeldaraSearchAllResults.context)
        }

    }
}
