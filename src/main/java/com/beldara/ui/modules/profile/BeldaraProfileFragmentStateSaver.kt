/*
 * Saves the fragment's selectedTab into its state Bundle and restores it from there, so the chosen
 * tab survives when the fragment is recreated.
 */
package com.beldara.ui.modules.profile

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

// The state library finds this class by the name "<fragment class>$$StateSaver".
class `BeldaraProfileFragment$$StateSaver`<T: BeldaraProfileFragment> : Injector.Object<T>() {
    companion object {
        /**
         * No custom bundlers are registered here, so the map stays empty.
         */
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper(
                BeldaraProfileFragment::class.java.getName() + "\$\$StateSaver", BUNDLERS)
    }

    override fun save(target: T, state: Bundle) {
        // The key "SelectedTab" must match the key read in restore.
        HELPER.putInt(state, "SelectedTab", target.selectedTab)
    }

    override fun restore(target: T, state: Bundle) {
        target.selectedTab =HELPER.getInt(state, "SelectedTab")
    }
}
