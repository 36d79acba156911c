/*
 * Renders a markdown string into one TextView. bindItem builds a Markwon instance with
 * strikethrough, autolinking and HTML plugins and a small theme override, parses the text to a
 * Spanned and applies it.
 */
package com.beldara.ui.sharedVH

import android.text.Spanned
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.beldara.R
import com.beldara.utils.find

import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.linkify.LinkifyPlugin

class SectionTextVH(itemView: View): RecyclerView.ViewHolder(itemView) {
    private val tvTitle: TextView = itemView.find(R.id.tvTitle)

    fun bindItem(text: String) {
        // A new Markwon instance is built on each bind, so every call pays for plugin setup.
        val markwon = Markwon.builder(itemView.context)
                .usePlugin(StrikethroughPlugin.create())
                .usePlugin(LinkifyPlugin.create())
                .usePlugin(HtmlPlugin.create())
                .usePlugin(object : AbstractMarkwonPlugin() {
                    // Heading break height 0 removes the break under headings, and links take the
                    // primary color from this view's context.
                    override fun configureTheme(builder: MarkwonTheme.Builder) {
                        builder
                                .headingBreakHeight(0)
                                .linkColor(itemView.context.getColor(R.color.beldaraPrimaryColor))

                    }
                })
                .build()

        // Parsing and applying are separate steps: toMarkdown produces the spanned text, and
        // setParsedMarkdown puts it on tvTitle.
        val markdown: Spanned = markwon.toMarkdown(text)
        markwon.setParsedMarkdown(tvTitle, markdown)
    }
}
