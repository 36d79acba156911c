/*
 * Shows the details of a role that is being hired for, looked up by the placeholder_id argument.
 * onCreateView hides the bottom navigation and loads the Placeholder through PlaceholderHelper. It
 * then puts the job title in the header and renders the description as markdown. The rendering
 * supports strikethrough, automatic links and inline HTML, and draws links in the app's primary
 * colour. The back button pops the navigation back stack.
 */
package com.beldara.ui.modules.orgchart.fragments

import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.navigation.Navigation
import com.lb.auto_fit_textview.AutoResizeTextView
import com.beldara.R
import com.beldara.sdk.api.helpers.PlaceholderHelper
import com.beldara.sdk.api.models.org.Placeholder
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.extensions.singleClick
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.linkify.LinkifyPlugin

class HiringRoleDialogFragment : BeldaraNavFragment(R.color.transparent_white) {

    /**
     * Assigned in onCreateView from the placeholder_id lookup, before the title and the
     * description read it.
     */
    lateinit var placeholder: Placeholder

    override fun getFragmentTag(): String {
        return "Hiring Role Description Screen"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        (activity as? BeldaraMainActivity)?.toggleBottomNavigation(false)
        val v: View = inflater.inflate(R.layout.fragment_hiring_role_dialog, container, false)
        val args = arguments
        // The lookup runs only when there is an arguments bundle and it holds a non-null id. A
        // null lookup result is ignored.
        if (args != null && args.getString("placeholder_id") != null) {
            PlaceholderHelper().get(args.getString("placeholder_id")!!)?.also {
                placeholder = it
            }
        }

        val title = v.findViewById<AutoResizeTextView>(R.id.tvTitle)
        title.text = placeholder.job_title

        // The plugins add strikethrough, turn bare URLs into links and render HTML tags inside the
        // description.
        val markdown = Markwon.builder(inflater.context)
            .usePlugin(StrikethroughPlugin.create())
            .usePlugin(LinkifyPlugin.create())
            .usePlugin(HtmlPlugin.create())
            .usePlugin(object : AbstractMarkwonPlugin() {
                override fun configureTheme(builder: MarkwonTheme.Builder) {
                    // A heading break height of zero removes the rule drawn under headings.
                    builder
                        .headingBreakHeight(0)
                        .linkColor(resources.getColor(R.color.beldaraPrimaryColor, null))
                }
            })
            .build()
        // The text is parsed to spans first. setParsedMarkdown then puts them on the description
        // view so the plugins can finish their work on it.
        val markdownAbout: Spanned = markdown.toMarkdown(placeholder.description)
        markdown.setParsedMarkdown(v.findViewById(R.id.tv_hiring_description), markdownAbout)

        val backBtn = v.findViewById<ImageButton>(R.id.btn_back)
        // Pops the back stack of the nav controller found from the clicked view, which returns to
        // the previous screen.
        backBtn.singleClick {
            Navigation.findNavController(it!!).popBackStack()
        }

        return v
    }
}
