/*
 * Predicate that matches a Graph whose data_id equals the given id as text, so 42 matches "42" but
 * not "042".
 */
package com.beldara.ui.modules.profile

import com.beldara.sdk.api.models.org.Graph

internal class BeldaraProfileFragmentCreateReportsToRecylerView4Filter(private val id: Long) : Function1<Graph,Boolean> {
    override fun invoke(graph: Graph): Boolean {
        return (graph.data_id == id.toString())
    }
}
