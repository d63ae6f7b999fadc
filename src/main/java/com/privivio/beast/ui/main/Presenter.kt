/*
 * Drives the main screen: menu and avatar actions become portal page loads in the WebView, sign-in
 * and sign-out go through UserService, and desktop mode lives in SystemService. Every page URL is
 * the portalUrl string followed by a path string. After any change to the sign-in state,
 * showSignedInState refreshes the impersonation bar, the avatar and the menu.
 */
package com.privivio.beast.ui.main

import android.view.Menu
import android.webkit.WebView
import com.privivio.beast.R
import com.privivio.beast.domain.login.Authentication
import com.privivio.beast.modules.system.SystemService
import com.privivio.beast.modules.user.UserService
import com.privivio.beast.ui.header.HeaderActivityContract

class Presenter(
    private val view: HeaderActivityContract.View,
    private val webView: WebView,
    private val userService: UserService,
    private val systemService: SystemService
) : HeaderActivityContract.Presenter {

    /**
     * Read anew on each access, so it follows signIn and signOut with no cached copy.
     */
    private val signedIn get() = userService.profile != null

    fun start() {
        // No skin has been downloaded, so the header takes the built-in colours.
        view.updateLayout(null, systemService.headerModel)
        // Applied before onHomeClick so the first page load already uses the chosen user agent and
        // viewport.
        applyDesktopMode(systemService.desktopMode)
        showSignedInState()
        onHomeClick()
    }

    override fun loginOrSaveCredentials(authentication: Authentication) {
        // While signed out, a refused sign-in returns here and saves nothing; while signed in, no
        // new sign-in is tried and the pair is only saved, which is how the dialog's Save changes
        // a stored password.
        if (!signedIn && userService.signIn(authentication) == null) {
            return
        }
        userService.credentials = authentication
        showSignedInState()
    }

    override fun onAccountClick() = open(R.string.accountPath)

    override fun onHelpClick() = open(R.string.helpPath)

    override fun onHomeClick() = open(R.string.homePath)

    override fun onLogout() = view.showAlertDialog(
        string(R.string.logout),
        string(R.string.logoutMessage),
        string(R.string.ok),
        {
            // Runs only on the positive button; cancel does nothing.
            userService.signOut()
            showSignedInState()
        },
        string(R.string.cancel),
        {}
    )

    override fun onRefresh() = webView.reload()

    override fun onSearchClick() = open(R.string.searchPath)

    override fun onToolboxClick() = open(R.string.toolboxPath)

    override fun prepareOptionsMenu(menu: Menu) {
        // With a null header these four items keep their current enabled state.
        systemService.headerModel.header?.apply {
            menu.findItem(R.id.menuHome).isEnabled = home.isActive()
            menu.findItem(R.id.menuSearch).isEnabled = search.isActive()
            menu.findItem(R.id.menuNotificationList).isEnabled = notifications.isActive()
            menu.findItem(R.id.menuHelp).isEnabled = help.isActive()
        }
        // Exactly one of the desktop and mobile items shows, offering the mode not in use.
        menu.findItem(R.id.menuDesktop).isVisible = !systemService.desktopMode
        menu.findItem(R.id.menuMobile).isVisible = systemService.desktopMode
        menu.findItem(R.id.menuLogout).isVisible = signedIn
        menu.findItem(R.id.menuAccount).isEnabled = signedIn
    }

    override fun setDesktopMode(isDesktopMode: Boolean) {
        applyDesktopMode(isDesktopMode)
        // Reloads so the current page is fetched again with the new settings.
        webView.reload()
    }

    override fun showLoginSettings() = view.showLoginSettings(userService.credentials, signedIn)

    private fun applyDesktopMode(isDesktopMode: Boolean) {
        systemService.desktopMode = isDesktopMode
        view.setDesktopMode(isDesktopMode)
        // The desktop page is asked for with a desktop browser's user agent and a wide viewport.
        webView.settings.userAgentString = if (isDesktopMode) "Mozilla/5.0 (X11; Linux x86_64)" else null
        // Setting the user agent to null restores the WebView's default one; the wide viewport and
        // overview mode follow the flag, so a desktop page is zoomed out to fit.
        webView.settings.useWideViewPort = isDesktopMode
        webView.settings.loadWithOverviewMode = isDesktopMode
    }

    /**
     * Plain concatenation with no separator added, so portalUrl must end with a slash;
     * ActivityTest expects the portal URL followed directly by home.
     */
    private fun open(path: Int) = webView.loadUrl(string(R.string.portalUrl) + string(path))

    private fun string(id: Int) = webView.context.getString(id)

    private fun showSignedInState() {
        val profile = userService.profile
        view.processImpersonationBar(profile)
        view.setAvatarVisible(profile != null)
        profile?.profile?.let { view.updateAvatar(it) }
        // Called after the other updates; the logout and account items depend on signedIn.
        view.resetMenu()
    }
}
