/*
 * Reads the eight built-in colour resources into a SkinColors in the constructor's field order;
 * Context.getColor resolves them against the given context's theme, so each call reads fresh
 * values.
 */
package com.privivio.beast.modules.branding

import android.content.Context
import com.privivio.beast.R
import com.privivio.beast.domain.branding.SkinColors

class SkinsService(private val context: Context) {

    fun getBuiltInSkinColors() = with(context) {
        SkinColors(
            getColor(R.color.headerBackground),
            getColor(R.color.tintedHeaderBackground),
            getColor(R.color.buttonOutline),
            getColor(R.color.transparentButtonOutline),
            getColor(R.color.buttonBorder),
            getColor(R.color.statusBar),
            getColor(R.color.footerBackground),
            getColor(R.color.primary)
        )
    }
}
