/*
 * Describes an icon font: every PBIcons constant as its characters, plus the asset path of its
 * TrueType file.
 */
package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class PBModule implements IconFontDescriptor {

  @Override public Icon[] characters() {
    return PBIcons.values();
  }

  @Override public String ttfFileName() {
    return "iconify/beldara-icons.ttf";
  }
}
