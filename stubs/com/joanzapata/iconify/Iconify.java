// Stand-in for android-iconify (the served 2.2.2 lacks compute(TextView, CharSequence)): keeps the registered
// icon fonts and turns {icon-key} tokens of a text into the font's glyphs.
package com.joanzapata.iconify;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Iconify {
    private static final List<IconFontDescriptor> fonts = new ArrayList<>();
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    private Iconify() {
    }

    /**
     * Returns nothing here; the library's with returns an initializer, so calls such as
     * with(a).with(b) can be chained.
     */
    public static void with(IconFontDescriptor descriptor) {
        fonts.add(descriptor);
    }

    /** The registered font that has an icon of this key, or null. */
    static IconFontDescriptor fontOf(String key) {
        for (IconFontDescriptor font : fonts) {
            for (Icon icon : font.characters()) {
                if (icon.key().equals(key)) return font;
            }
        }
        return null;
    }

    static Icon findIcon(String key) {
        IconFontDescriptor font = fontOf(key);
        if (font == null) return null;
        for (Icon icon : font.characters()) {
            if (icon.key().equals(key)) return icon;
        }
        return null;
    }

    static synchronized Typeface typeface(Context context, IconFontDescriptor font) {
        Typeface typeface = typefaces.get(font.ttfFileName());
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), font.ttfFileName());
            typefaces.put(font.ttfFileName(), typeface);
        }
        return typeface;
    }

    /** The text with each {key} of a registered icon replaced by its glyph, drawn in the icon font. */
    public static CharSequence compute(TextView view, CharSequence text) {
        return compute(view.getContext(), text);
    }

    public static CharSequence compute(Context context, CharSequence text) {
        if (text == null) return null;
        SpannableStringBuilder out = new SpannableStringBuilder(text);
        int start = indexOf(out, '{', 0);
        while (start >= 0) {
            int end = indexOf(out, '}', start);
            if (end < 0) break;
            // The key is the whole text between the braces, so a token with modifiers such as
            // {fa-cog spin} is left as plain text in this stub, while the library draws it as an
            // icon.
            String key = out.subSequence(start + 1, end).toString();
            Icon icon = findIcon(key);
            if (icon == null) {
                start = indexOf(out, '{', start + 1);
                continue;
            }
            out.replace(start, end + 1, String.valueOf(icon.character()));
            out.setSpan(new TypefaceSpan(typeface(context, fontOf(key))), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = indexOf(out, '{', start + 1);
        }
        return out;
    }

    private static int indexOf(CharSequence text, char c, int from) {
        for (int i = from; i < text.length(); i++) {
            if (text.charAt(i) == c) return i;
        }
        return -1;
    }

    private static final class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
