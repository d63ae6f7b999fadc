/*
 * Immutable set of eight colour ints that skin the header, buttons, status bar, footer and
 * toolbar.
 */
package com.privivio.beast.domain.branding

data class SkinColors(
    val headerBackgroundColor: Int,
    val tintedHeaderBackgroundColor: Int,
    val buttonOutlineColor: Int,
    val transparentButtonOutlineColor: Int,
    val buttonBorderColor: Int,
    val statusBarColor: Int,
    val footerBackgroundColor: Int,
    val primaryColor: Int
)
