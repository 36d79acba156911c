package com.beldara.helpers

import androidx.fragment.app.Fragment

/**
 * Base for fragments hosted by a BeldaraBaseActivity. description() names the screen.
 */
open class BeldaraFragment : Fragment() {

    open fun description(): String {
        return javaClass.simpleName
    }
}
