// Stand-in for android-iconify (the served 2.2.2 lacks members the app calls): an icon font and its glyphs.
package com.joanzapata.iconify;

public interface IconFontDescriptor {
    /** The font's path in the app's assets. */
    String ttfFileName();

    Icon[] characters();
}
