/*
 * Predicate that matches any Graph whose data_id is the same string as the data_id of the given
 * assistant Graph.
 */
package com.beldara.ui.modules.profile

import com.beldara.sdk.api.models.org.Graph

internal class BeldaraProfileFragmentCreateReportsToRecylerView5Filter(private val assistant: Graph) : Function1<Graph,Boolean> {
    override fun invoke(graph: Graph): Boolean {
        return (graph.data_id == assistant.data_id)
    }
}
