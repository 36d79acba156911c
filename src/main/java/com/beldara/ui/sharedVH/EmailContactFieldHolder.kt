/*
 * Shows a user's email field and opens a mail app on tap, after the base class has set the title.
 * The value is the user's static field named by the definition, and the tap builds a mailto URI
 * from the displayed text, with a toast if no app can take it.
 */
package com.beldara.ui.sharedVH

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.beldara.R
import com.beldara.sdk.api.models.FieldDefinition
import com.beldara.sdk.api.models.User
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.extensions.singleClick

class EmailContactFieldHolder(var v: View) : BaseContactFieldHolder(v, null) {

    override fun bindView(user: User, field: Any, nextIsHeader: Boolean) {
        super.bindView(user, field, nextIsHeader)

        if (field is FieldDefinition) {
            tvValue.text = user.getStaticField(field.field_name)

            if(field.isPrivate){
                v.findViewById<ImageView>(R.id.iv_private).visibility = View.VISIBLE
            }else{
                v.findViewById<ImageView>(R.id.iv_private).visibility = View.GONE
            }
        }

        // Reads tvValue at tap time, so the address used is whatever the last bind displayed.
        v.singleClick {
            AnalyticsHelper.sendTrack(v.context, "Mobile Email Opened")
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${tvValue.text}"))
            try {
                v.context.startActivity(intent)
            }catch (e : Exception){
                Toast.makeText(v.context, "Sorry, your device doesn't support emails.", Toast.LENGTH_LONG).show()
            }
        }
    }

}
