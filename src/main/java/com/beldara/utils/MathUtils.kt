/*
 * Clamps a value into a range: constrain(0f, 1f, 1.5f) returns 1f.
 */
package com.beldara.utils

class MathUtils {
    companion object {
        fun constrain(min: Float, max: Float, v: Float): Float {
            return v.coerceIn(min, max)
        }
    }
}
