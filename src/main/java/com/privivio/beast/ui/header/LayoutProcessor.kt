/*
 * Paints the screen header with the current skin colors. Views and the header model come in
 * through setters and are held as nullable fields. process() then runs a fixed series of color
 * updates, some defined here and some inherited. Each update defined here does nothing when its
 * view or the header model is missing, so the setters should be called before process(). Calling
 * process() again reapplies the colors.
 */
package com.privivio.beast.ui.header

import android.app.Activity
import android.graphics.PorterDuff
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.privivio.beast.domain.branding.SkinColors
import com.privivio.beast.modules.common.HeaderModel
import com.privivio.beast.ui.BaseLayoutProcessor
import com.privivio.beast.ui.common.ColorFilterHelper
import com.privivio.unitedpetroleum.R
import de.hdodenhof.circleimageview.CircleImageView

class LayoutProcessor(
    activity: Activity,
    toolbar: Toolbar,
    skinColors: SkinColors
) : BaseLayoutProcessor<Activity>(activity, toolbar, skinColors) {

    private var headerContainerView: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var avatarView: CircleImageView? = null
    private var impersonationBar: TextView? = null
    /**
     * Decides which menu icons count as active. While it is null, updateMenuIconColors changes
     * nothing.
     */
    private var headerModel: HeaderModel? = null

    fun setHeaderContainerView(headerContainerView: LinearLayout) {
        this.headerContainerView = headerContainerView
    }

    fun setProgressBar(progressBar: ProgressBar) {
        this.progressBar = progressBar
    }

    /**
     * Unlike the other setters, this one accepts null, which turns off the border update in
     * updateAvatarBorderColor.
     */
    fun setAvatarView(avatarView: CircleImageView?) {
        this.avatarView = avatarView
    }

    fun setImpersonationBar(impersonationBar: TextView) {
        this.impersonationBar = impersonationBar
    }

    fun setHeaderModel(headerModel: HeaderModel) {
        this.headerModel = headerModel
    }

    private fun updateAvatarBorderColor() {
        // This colors the avatar passed in through the setter. updateProfilePictureBorderColor
        // colors the view found by R.id.avatar with the same color.
        avatarView?.borderColor = skinColors.buttonBorderColor
    }

    private fun updateHamburgerColor() {
        // The hamburger icon is looked up in the activity at each call rather than stored. If no
        // such view exists, nothing happens.
        activity?.findViewById<ImageView>(R.id.hamburgerInMenu)?.setColorFilter(
            skinColors.buttonOutlineColor,
            PorterDuff.Mode.SRC_IN
        )
    }

    private fun updateHeaderBackgroundColor() {
        headerContainerView?.setBackgroundColor(skinColors.headerBackgroundColor)
    }

    private fun updateHeaderOverflowIconColor() {
        ColorFilterHelper.setColorFilter(toolbar?.overflowIcon, skinColors.buttonOutlineColor)
    }

    private fun updateImpersonationBarColor() {
        impersonationBar?.setTextColor(skinColors.buttonOutlineColor)
        // The text gets the outline color and sits on the tinted background, not the plain header
        // background.
        impersonationBar?.setBackgroundColor(skinColors.tintedHeaderBackgroundColor)
    }

    /*
    * Update the icon colors according to the settings
    */
    private fun updateMenuIconColors() {

        // For example, if help.isActive() is false, the help icon gets
        // transparentButtonOutlineColor. An active icon gets buttonOutlineColor.
        fun Boolean.toColor(): Int {
            return if (this) skinColors.buttonOutlineColor else skinColors.transparentButtonOutlineColor
        }

        headerModel?.header?.apply {
            fun MenuItem.setIconColorFilter(
                iconActive: Boolean
            ) {
                // Menu items without an icon are skipped.
                icon?.let {
                    ColorFilterHelper.setColorFilter(
                        it,
                        iconActive.toColor()
                    )
                }
            }

            val menu = toolbar?.menu

            // The ids come from com.privivio.beast.R, not the app's R imported above. Any id that
            // is not in the toolbar menu is skipped by findItem's null result.
            listOf<Pair<Int, Boolean>>(
                com.privivio.beast.R.id.menuHome to home.isActive(),
                com.privivio.beast.R.id.menuSearch to search.isActive(),
                com.privivio.beast.R.id.menuNotificationList to notifications.isActive(),
                com.privivio.beast.R.id.menuHelp to help.isActive()
            ).forEach { (itemId, active) ->
                menu?.findItem(itemId)?.setIconColorFilter(active)
            }
        }
    }

    private fun updateProfilePictureBorderColor() {
        activity?.findViewById<CircleImageView>(R.id.avatar)?.borderColor = skinColors.buttonBorderColor
    }

    private fun updateProgressBarColor() {
        ColorFilterHelper.setColorFilter(progressBar?.progressDrawable, skinColors.buttonOutlineColor)
    }

    /**
     * Local updates and inherited ones (status bar, footer, primary color) run in one pass.
     */
    override fun process() {
        updateProgressBarColor()
        updateHeaderBackgroundColor()
        updateHeaderOverflowIconColor()
        updateMenuIconColors()
        updateStatusBarColor()
        updateFooterBackgroundColor()
        updateHamburgerColor()
        updateProfilePictureBorderColor()
        updatePrimaryColor()
        updateImpersonationBarColor()
        updateAvatarBorderColor()
    }
}
