/*
 * Binds the shared parts of a contact-field row: subclasses call bindView through super to get the
 * title, then fill tvValue and their own click handling. The title comes from whichever model the
 * field turns out to be, and the row's tag tells layout code whether a header follows this row.
 */
package com.beldara.ui.sharedVH

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pawegio.kandroid.find
import com.beldara.R
import com.beldara.sdk.api.helpers.SocialProfileProviderHelper
import com.beldara.sdk.api.models.FieldDefinition
import com.beldara.sdk.api.models.SocialProfile
import com.beldara.sdk.api.models.User
import com.beldara.utils.extensions.singleClick

open class BaseContactFieldHolder(v:View, onLongPress:((view:View)->Unit)?): RecyclerView.ViewHolder(v) {

    var tvTitle: TextView
    var tvValue: TextView

    init {
        tvTitle = v.find(R.id.tv_field_title)
        tvValue = v.find(R.id.tv_field_value)

        // The callback always receives the holder's root view
        v.singleClick {
            onLongPress?.invoke(v)
        }
    }

    open fun bindView(user : User, field : Any, nextIsHeader : Boolean){

        // Set a no space after tag to prevent from adding a margin
        itemView.setTag(R.string.noSpaceAfter, nextIsHeader)

        // Stays empty when the field is neither type, or when the provider id is zero or less.
        var title = ""

        // Set the title
        if (field is FieldDefinition) {
            title = field.name
        } else if (field is SocialProfile) {
           if(field.social_profile_provider_id > 0) {
                title = SocialProfileProviderHelper().get(field.social_profile_provider_id).name
           }
        }

        tvTitle.text = title
    }


}
