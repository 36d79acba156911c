/*
 * Lists the recognitions received by one user, newest first, or a single empty-state row when
 * there are none. The list is loaded from RecognitionHelper at construction and again by
 * updateData. The view type is a layout resource id, which onCreateViewHolder maps to
 * EmptyStateViewHolder or RecognitionItemVH, and onBindViewHolder binds each holder by its class.
 */
package com.beldara.ui.modules.profile.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.joanzapata.iconify.fonts.PBIcons
import com.beldara.R
import com.beldara.sdk.api.helpers.RecognitionHelper
import com.beldara.sdk.api.models.Recognition
import com.beldara.sdk.api.models.User
import com.beldara.ui.modules.profile.ViewHolders.EmptyStateViewHolder
import com.beldara.ui.modules.recognition.RecognitionItemVH
import com.beldara.utils.extensions.inflate

class RecognitionSectionAdapter(private val user: User) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //Members
    private var recognitions: ArrayList<Recognition> = RecognitionHelper().getAll(selection = "recipient_id = ${user.id}",  sortOrder = "created_at DESC, updated_at_time DESC")

    /**
     * Only replaces the list; the RecyclerView redraws only after a notify call on this adapter,
     * which this method does not make.
     */
    fun updateData() {
        // Reloads by recipient with the same created_at/updated_at_time DESC ordering used above.
        recognitions = RecognitionHelper().getAll(selection = "recipient_id = ${user.id}",  sortOrder = "created_at DESC, updated_at_time DESC")
    }

    override fun getItemCount(): Int {
        // An empty list still yields one item so the empty-state row can appear; for example 0
        // recognitions gives 1 and 3 give 3.
        return if (recognitions.isEmpty()) 1 else recognitions.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every position gets the same type, so the list is either one empty-state row or only
        // recognitions.
        return if (recognitions.isEmpty()) R.layout.row_item_profile_empty_state else R.layout.row_recognition
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RecognitionItemVH){
                val vh: RecognitionItemVH = holder
                val item = recognitions[position]
                vh.bindItem(item, false, true)
        }
        else if (holder is EmptyStateViewHolder){
            holder.bindView("Has ${user.first_name} gone above and beyond recently?\nApplaud them to show your appreciation!", PBIcons.applause)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        // The view type tells whether the row is the empty-state message or a recognition.
        return if (viewType == R.layout.row_item_profile_empty_state){
            view = parent.inflate(R.layout.row_item_profile_empty_state)
            EmptyStateViewHolder(view)
        }
        else {
            view = parent.inflate(R.layout.row_recognition)
            RecognitionItemVH(view)
        }
    }
}
