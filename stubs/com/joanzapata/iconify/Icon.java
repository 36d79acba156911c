// Stand-in for android-iconify (the served 2.2.2 lacks members the app calls): one glyph of an icon font.
package com.joanzapata.iconify;

public interface Icon {
    /** The name used in {key} tokens of text, e.g. "arrow-down". */
    String key();

    char character();

    boolean supportsRtl();
}
