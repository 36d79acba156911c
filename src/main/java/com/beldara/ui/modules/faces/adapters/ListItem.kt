/*
 * Holds a row's text, icon and round type.
 */
package com.beldara.ui.modules.faces.adapters

import android.graphics.drawable.Drawable
import com.beldara.utils.Constants

class ListItem(val text: String, val icon: Drawable, val roundType: Constants.RoundType)
