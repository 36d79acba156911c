/*
 * Binds a user's phone field: a formatted number, a private-flag icon, an SMS button and a tap
 * that opens the dialer. The number is the user's static field named by the definition; a
 * semicolon in it marks an extension, which changes both the display and whether SMS is offered.
 * Fields that are not a FieldDefinition get only the base title.
 */
package com.beldara.ui.sharedVH

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.joanzapata.iconify.widget.IconButton
import com.pawegio.kandroid.find
import com.beldara.R
import com.beldara.sdk.api.models.FieldDefinition
import com.beldara.sdk.api.models.User
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.UIUtils
import com.beldara.utils.extensions.singleClick

class PhoneContactFieldHolder(var v: View, var onClickListener : ((view:View)->Unit)?) : BaseContactFieldHolder(v, onClickListener) {

    /**
     * Looked up once at construction; its visibility is set again on every bind.
     */
    private var smsBtn : IconButton = v.find(R.id.smsButton)

    override fun bindView(user: User, field: Any, nextIsHeader: Boolean) {
        super.bindView(user, field, nextIsHeader)

        if (field is FieldDefinition) {
            var phone : String? = user.getStaticField(field.field_name)

            // Show or hide the sms button
            if(phone?.contains(";") == true){
                phone = phone?.replace(";", " x")
                smsBtn.visibility = View.GONE
            }else{
               smsBtn.visibility = View.VISIBLE

               // Captures the phone value from this bind, which has no semicolon on this branch.
               smsBtn.singleClick {
                   AnalyticsHelper.sendTrack(v.context, "Mobile SMS Opened")
                   val smsIntent = Intent(Intent.ACTION_VIEW)
                   smsIntent.data = Uri.parse("sms:$phone")
                   try {
                       v.context.startActivity(smsIntent)
                   } catch (e: Exception) {
                       AlertDialog.Builder(v.context)
                           .setTitle("Error")
                           .setMessage("Your device is not classified as a Phone hence this feature will not work")
                           .show()
                   }
               }
            }

            // If private, then show the private icon
            if(field.isPrivate){
                v.findViewById<ImageView>(R.id.iv_phone_private).visibility = View.VISIBLE
            }else{
                v.findViewById<ImageView>(R.id.iv_phone_private).visibility = View.GONE
            }

            tvValue.text = UIUtils.formatPhoneNumber(phone)

            v.singleClick {
                AnalyticsHelper.sendTrack(v.context, "Mobile Dialer Opened")
                // Dials the raw stored value rather than the formatted or extension-rewritten
                // text.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${user.getStaticField(field.field_name)}"))
                try {
                    v.context.startActivity(intent)
                }catch (e : Exception){
                    Toast.makeText(v.context, "Sorry, your device doesn't support calls.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
