/*
 * Splits the header screen into a View, which draws the header, menu, dialogs and page state, and
 * a Presenter, which turns menu and avatar actions into page loads, sign-in and mode changes and
 * then calls back into the View. Here the main Presenter implements Presenter and is handed the
 * main Activity as its View.
 */
package com.privivio.beast.ui.header

import android.view.Menu
import android.widget.FrameLayout
import com.privivio.beast.domain.branding.SkinColors
import com.privivio.beast.domain.login.Authentication
import com.privivio.beast.domain.user.profile.Account
import com.privivio.beast.domain.user.profile.Profile
import com.privivio.beast.modules.common.HeaderModel

interface HeaderActivityContract {

    interface View {
        fun hideFullScreenView()
        fun hideLoginSettings()
        fun processImpersonationBar(profile: Profile?)
        fun resetMenu()
        fun setAvatarVisible(visible: Boolean)
        fun setDesktopMode(isDesktopMode: Boolean)
        fun setFullScreenMode(isFullscreen: Boolean)
        fun setHamburgerVisible(visible: Boolean)
        fun setProgressBar(progress: Int)
        fun setToolbarVisibility(isVisible: Boolean)
        /**
         * Each button runs only its own action; Presenter.onLogout passes an empty lambda for the
         * negative button.
         */
        fun showAlertDialog(title: String, message: String, positiveButton: String, positiveAction: () -> Unit,
                            negativeButton: String, negativeAction: () -> Unit)
        fun showFullScreenView(fullscreenFrameLayout: FrameLayout)
        /**
         * isLoggedIn sets the positive button label: ActivityTest expects Login while signed out
         * and Save while signed in.
         */
        fun showLoginSettings(authentication: Authentication, isLoggedIn: Boolean)
        fun showNotificationList()
        fun showNotificationSettings()
        fun showPrivacyPolicy()
        fun updateAvatar(account: Account)
        /**
         * After start passes null here, ActivityTest expects the header to show the built-in
         * headerBackground colour.
         */
        fun updateLayout(skinColors: SkinColors?, headerModel: HeaderModel)
    }

    interface Presenter {
        fun loginOrSaveCredentials(authentication: Authentication)
        fun onAccountClick()
        fun onHelpClick()
        fun onHomeClick()
        fun onLogout()
        fun onRefresh()
        fun onSearchClick()
        fun onToolboxClick()
        fun prepareOptionsMenu(menu: Menu)
        fun setDesktopMode(isDesktopMode: Boolean)
        fun showLoginSettings()
    }
}
