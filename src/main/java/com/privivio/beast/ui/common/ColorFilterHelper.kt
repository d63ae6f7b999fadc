/*
 * Tints a drawable with SRC_IN, so its visible pixels take the colour and keep their alpha; a null
 * drawable is ignored.
 */
package com.privivio.beast.ui.common

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

object ColorFilterHelper {

    fun setColorFilter(drawable: Drawable?, color: Int) {
        drawable?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
