/*
 * Binds the empty-state row of a RecyclerView list so that its button opens the create-recognition
 * screen through the navigation controller found from the row's own view.
 */
package com.beldara.ui.modules.recognition

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.beldara.R
import com.beldara.utils.extensions.singleClick

class RecognitionEmptyStateVH(itemView: View): RecyclerView.ViewHolder(itemView) {

    fun bindItem() {
        itemView.findViewById<AppCompatButton>(R.id.btnApplaudCoworker).singleClick {
            Navigation.findNavController(itemView).navigate(R.id.action_to_beldaraCreateRecognitionFragment)
        }
    }

}
