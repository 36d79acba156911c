/*
 * Sorts the fragment's fields and then makes sure the recycler view has an adapter. An adapter
 * already on the view is kept, and only when there is none is one chosen from selectedTab.
 */
package com.beldara.ui.modules.profile

import com.pawegio.kandroid.runOnUiThread
import com.beldara.R

internal class BeldaraProfileFragmentShowSortedFields(private val fragment: BeldaraProfileFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.sortFieldsList()
        var adapter = fragment.recyclerView.adapter
        if (adapter == null) {
            // A selectedTab of 0 or less means no tab is chosen and falls back to contacts. An
            // unknown tab id keeps the view's current adapter.
            adapter = if (fragment.selectedTab > 0) {
                when (fragment.selectedTab) {
                    R.id.aboutSectionTab -> fragment.aboutSectionAdapter
                    R.id.reportsSectionTab -> fragment.reportsSectionAdapter
                    R.id.recognitionSectionTab -> {
                        fragment.showApplaudButton()
                        fragment.recognlitionSectionAdapter
                    }
                    R.id.contactsSectionTab -> fragment.contactsSectionAdapter
                    else -> fragment.recyclerView?.adapter
                }
            } else {
                fragment.contactsSectionAdapter
            }
        }

        // RecyclerView must be changed on the main thread, so setting the adapter and refreshing
        // it are posted there.
        com.pawegio.kandroid.runOnUiThread {
            fragment.recyclerView?.adapter = adapter
            fragment.recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

}
