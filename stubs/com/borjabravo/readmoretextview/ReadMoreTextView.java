// Stand-in for ReadMoreTextView of the read-more text view library (com.borjabravo.readmoretextview);
// no registry serves it.
package com.borjabravo.readmoretextview;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shows only the first trimLines lines of a longer text, ending in a "Read more"
 * link; the link shows the whole text followed by "Read less", which trims it again.
 */
public class ReadMoreTextView extends AppCompatTextView {
    private static final String ELLIPSIS = "\u2026 ";
    private static final String READ_MORE = "Read more";
    private static final String READ_LESS = " Read less";

    private int trimLines = 2;
    private CharSequence fullText;
    private boolean expanded;
    private boolean trimming;

    public ReadMoreTextView(Context context) {
        super(context);
    }

    /**
     * In this stub attrs goes only to the superclass. The library's ReadMoreTextView reads its
     * trim settings from the layout attributes, so values set in XML take no effect here.
     */
    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getTrimLines() {
        return trimLines;
    }

    public void setTrimLines(int trimLines) {
        this.trimLines = trimLines;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!trimming) {
            fullText = text;
            expanded = false;
        }
        super.setText(text, type);
        // The line breaks are known only after layout.
        if (!trimming) post(new Runnable() {
            @Override
            public void run() {
                trim();
            }
        });
    }

    private void trim() {
        Layout layout = getLayout();
        if (layout == null || fullText == null || fullText.length() == 0) return;
        SpannableStringBuilder shown = new SpannableStringBuilder();
        if (expanded) {
            shown.append(fullText);
            appendLink(shown, READ_LESS);
        } else if (layout.getLineCount() > trimLines) {
            int end = layout.getLineEnd(trimLines - 1) - ELLIPSIS.length() - READ_MORE.length();
            shown.append(fullText.subSequence(0, Math.max(0, end))).append(ELLIPSIS);
            appendLink(shown, READ_MORE);
        } else {
            return;
        }
        trimming = true;
        setText(shown, BufferType.SPANNABLE);
        trimming = false;
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void appendLink(SpannableStringBuilder text, String label) {
        int start = text.length();
        text.append(label);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                expanded = !expanded;
                trim();
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
