/*
 * Renders an announcement's message as styled markdown in a list row. Each bind builds a Markwon
 * renderer with strikethrough, autolinking, HTML and a theme tweak, then parses the message and
 * sets the result on tvMessage.
 */
package com.beldara.ui.modules.dashboard.vh

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldara.R
import com.beldara.sdk.api.models.Announcement
import com.beldara.utils.find
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.linkify.LinkifyPlugin

class AnnouncementItemVH(itemView: View): RecyclerView.ViewHolder(itemView) {
    private val tvMessage: TextView = itemView.find(R.id.tvMessage) as TextView

    init {
        itemView.clipToOutline = false
    }

    fun bindItem(announcement: Announcement) {
        // A fresh renderer is built on every bind, using the row's current context for the link
        // color.
        val markwon = Markwon.builder(itemView.context)
            .usePlugin(StrikethroughPlugin.create())
            .usePlugin(LinkifyPlugin.create())
            .usePlugin(HtmlPlugin.create())
            .usePlugin(object : AbstractMarkwonPlugin() {
                override fun configureTheme(builder: MarkwonTheme.Builder) {
                    // Heading break height 0 drops the rule under headings, and links take the
                    // primary color.
                    builder.headingBreakHeight(0).linkColor(itemView.context.getColor(R.color.beldaraPrimaryColor))
                }

            }).build()
        val markdown = markwon.toMarkdown(announcement.message)
        // Parsing and setting are separate steps so the already-rendered spans are applied as-is.
        markwon.setParsedMarkdown(tvMessage, markdown)
    }

}
