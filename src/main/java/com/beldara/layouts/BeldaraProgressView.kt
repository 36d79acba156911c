/*
 * Shows a modal progress dialog built around one inflated layout that holds a message and an
 * indeterminate progress bar. The setter methods restyle that layout and return the instance, so
 * calls can be chained. light and dark apply two preset color schemes and then show. Every show
 * call reuses the same view and AlertDialog builder, and dismiss closes the latest dialog, so show
 * must have run before dismiss is called.
 */
package com.beldara.layouts

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.beldara.R

class BeldaraProgressView(var context: Context) {
    /**
     * The view is inflated with no parent, so it can be detached and given to a new dialog on each
     * show.
     */
    private val view: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.beldara_progress_view, null)
    private val msg: TextView = view.findViewById(R.id.msg)
    private val progressBar: ProgressBar = view.findViewById(R.id.loader)
    private val ll: LinearLayout = view.findViewById(R.id.ll)
    private val builder: AlertDialog.Builder = AlertDialog.Builder(view.context)
    private var dialog: Dialog? = null

    fun light(message: String) {
        this.setBackgroundColor(view.resources.getColor(R.color.beldaraGrayLightest))
                .setProgressColor(view.resources.getColor(R.color.beldaraGrayDarker))
                .setMessageColor(view.resources.getColor(R.color.beldaraGrayDarker))
                .setMessage(message)
                .show()
    }

    fun dark(message: String) {
        this.setBackgroundColor(view.resources.getColor(R.color.beldaraPrimaryColor))
                .setProgressColor(view.resources.getColor(R.color.beldaraGrayLightest))
                .setMessageColor(view.resources.getColor(R.color.beldaraGrayLightest))
                .setMessage(message)
                .show()
    }

    fun setBackgroundDrawable(drawable: Drawable): BeldaraProgressView {
        this.ll.background = drawable
        // The 30-pixel padding on each side is set only here, and setBackgroundColor leaves it in
        // place.
        this.ll.setPadding(30, 30, 30, 30)
        return this
    }

    fun setBackgroundColor(color: Int): BeldaraProgressView {
        this.ll.setBackgroundColor(color)
        return this
    }

    fun setProgressColor(color: Int): BeldaraProgressView {
        this.progressBar.indeterminateTintList =  ColorStateList.valueOf(color)
        return this
    }

    fun setMessage(message: String): BeldaraProgressView {
        this.msg.text = message
        return this
    }

    fun setMessageColor(color: Int): BeldaraProgressView {
        this.msg.setTextColor(color)
        return this
    }

    /**
     * Each call closes any earlier dialog and creates a new dialog from the same view. Only the
     * newest dialog is kept, so dismiss closes just that one.
     */
    fun show() {
        dialog?.dismiss()
        (view.parent as? ViewGroup)?.removeView(view)
        builder.setView(view)
        dialog = builder.create()
        dialog!!.show()
    }

    fun dismiss() {
        dialog!!.dismiss()
    }

}
