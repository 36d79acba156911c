/*
 * Copies BeldaraOrgChartFragment.graphID into and out of a Bundle under the key "GraphID". The
 * fragment's StateSaver save and restore calls persist the selected graph this way, and no other
 * field is stored.
 */
package com.beldara.ui.modules.orgchart.fragments

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

open class `BeldaraOrgChartFragment$$StateSaver`<T : BeldaraOrgChartFragment> : Injector.Object<T>() {
    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper("com.beldara.ui.modules.orgchart.fragments.BeldaraOrgChartFragment\$\$StateSaver", BUNDLERS)
    }

    override fun save(inst: T, state: Bundle) {
        HELPER.putLong(state, "GraphID", inst.graphID)
    }

    override fun restore(inst: T, state: Bundle?) {
        inst.graphID = HELPER.getLong(state, "GraphID")
    }

}
