/*
 * Holds one game hint: its FGRandomHint type and optional text.
 */
package com.beldara.ui.modules.faces

import com.beldara.ui.modules.faces.randomizers.FGRandomHint

class GameHint(var hintType : FGRandomHint.HintType, var hintText: String?) {
}
