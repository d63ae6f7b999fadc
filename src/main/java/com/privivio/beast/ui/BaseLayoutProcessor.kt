/*
 * Base for layout passes over an activity: a subclass implements process and calls the protected
 * helpers, which copy the skin's status bar, footer and primary colours onto the window's status
 * bar, navigation bar and toolbar background.
 */
package com.privivio.beast.ui

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.privivio.beast.domain.branding.SkinColors

abstract class BaseLayoutProcessor<A : Activity>(
    protected val activity: A,
    protected val toolbar: Toolbar,
    protected val skinColors: SkinColors
) {

    abstract fun process()

    protected fun updateStatusBarColor() {
        activity.window.statusBarColor = skinColors.statusBarColor
    }

    protected fun updateFooterBackgroundColor() {
        activity.window.navigationBarColor = skinColors.footerBackgroundColor
    }

    protected fun updatePrimaryColor() {
        toolbar.setBackgroundColor(skinColors.primaryColor)
    }
}
