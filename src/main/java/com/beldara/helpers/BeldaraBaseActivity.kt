package com.beldara.helpers

import androidx.appcompat.app.AppCompatActivity
import com.beldara.utils.AnalyticsHelper

/**
 * Base for the app's stand-alone screens. Reports a screen event named by description() on every
 * resume, as BeldaraNavFragment does with getFragmentTag() for navigation screens.
 */
open class BeldaraBaseActivity : AppCompatActivity() {

    open fun description(): String {
        return javaClass.simpleName
    }

    override fun onResume() {
        super.onResume()
        AnalyticsHelper.sendScreenEvent(this, description())
    }
}
