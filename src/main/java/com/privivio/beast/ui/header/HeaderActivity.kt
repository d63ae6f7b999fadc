/*
 * An abstract base activity that nests each subclass layout inside a shared header container
 * holding a toolbar, progress bar, avatar and impersonation bar, and passes header interactions to
 * the presenter. setContentView(Int) has to run first. It inflates the container, stores
 * headerContainerView, installs the toolbar as the support action bar and inflates the menu into
 * it, and most other methods look views up by id on that tree. Menu selections, avatar taps and
 * the login-settings dialog call into the presenter, while the contract View overrides update
 * toolbar items, progress, avatar and colors on request. Fullscreen display swaps the whole
 * content view for a supplied frame and later reattaches the retained container.
 */
package com.privivio.beast.ui.header

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar

import com.privivio.beast.Application
import com.privivio.beast.R
import com.privivio.beast.domain.branding.SkinColors
import com.privivio.beast.domain.login.Authentication
import com.privivio.beast.domain.user.profile.Account
import com.privivio.beast.domain.user.profile.Profile
import com.privivio.beast.modules.branding.SkinsService
import com.privivio.beast.modules.common.HeaderModel
import com.privivio.beast.modules.system.SystemService
import com.privivio.beast.modules.user.UserService
import com.privivio.beast.ui.BaseActivity
import com.privivio.beast.ui.GlideApp
import com.privivio.beast.ui.notification.list.Activity as NotificationListActivity
import com.privivio.beast.ui.notification.settings.Activity as NotificationSettingsActivity
import com.privivio.beast.ui.privacyPolicy.Activity as PrivacyPolicyActivity

import de.hdodenhof.circleimageview.CircleImageView

abstract class HeaderActivity<T : HeaderActivityContract.Presenter> :
    BaseActivity<T>(),
    HeaderActivityContract.View {

    /**
     * Created during construction with no looper argument, so it is bound to the looper of the
     * constructing thread; it is exposed to subclasses for posting work there.
     */
    protected val handler: Handler = Handler()
    /**
     * Null until setContentView(Int) runs; onCreateOptionsMenu dereferences it with !! and throws
     * if that order is broken.
     */
    private var actionbar: ActionBar? = null
    /**
     * Holds the most recent login-settings dialog, so showLoginSettings can refuse to open a
     * second one and hideLoginSettings can close it.
     */
    private var settingsDialog: AlertDialog? = null
    /**
     * Assigned only in setContentView(Int); reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var headerContainerView: LinearLayout

    /**
     * None of these three services is assigned in this class; skinsService must be set before
     * updateLayout gets null colors, and userService before updateAvatar.
     */
    protected lateinit var skinsService: SkinsService

    protected lateinit var systemService: SystemService

    protected lateinit var userService: UserService

    /**
     * The signature fits an XML onClick handler, and the view argument is ignored.
     */
    fun clickToolbox(view: View) {
        presenter.onToolboxClick()
    }

    /**
     * Undoes showFullScreenView in reverse: clear the window flag, show the container again, then
     * put it back as content.
     */
    override fun hideFullScreenView() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        headerContainerView.visibility = View.VISIBLE
        // The header container is the one that setContentView kept: the fullscreen frame has
        // detached it, so it can't be looked up by id.
        // This goes through the overridden setContentView(View), not the layout-ID override. So
        // the header container is reattached directly, without re-inflating or resetting the
        // toolbar.
        setContentView(headerContainerView)
    }

    override fun hideLoginSettings() {
        // Does nothing when no dialog was ever built or the last one is already closed.
        if (settingsDialog != null && settingsDialog!!.isShowing) {
            settingsDialog!!.dismiss()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        // Depends on setContentView(Int) having filled actionbar.
        actionbar!!.setDisplayShowTitleEnabled(false)
        return true
    }

    /**
     * menuDesktop and menuMobile ask for opposite modes, and setDesktopMode below shows only the
     * item for the mode not in use.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuAbout -> {
                showAbout()
                return true
            }
            R.id.menuDesktop -> {
                presenter.setDesktopMode(true)
                return true
            }
            R.id.menuLogout -> {
                presenter.onLogout()
                return true
            }
            R.id.menuMobile -> {
                presenter.setDesktopMode(false)
                return true
            }
            R.id.menuNotificationList -> {
                // A disabled item still consumes the click by returning true, but triggers
                // nothing; search, home and help follow the same rule.
                if (item.isEnabled) {
                    showNotificationList()
                }
                return true
            }
            R.id.menuNotificationSettings -> {
                showNotificationSettings()
                return true
            }
            R.id.menuLoginSettings -> {
                presenter.showLoginSettings()
                return true
            }
            R.id.menuPrivacyPolicy -> {
                showPrivacyPolicy()
                return true
            }
            R.id.menuReload -> {
                presenter.onRefresh()
                return true
            }
            R.id.menuSearch -> {
                if (item.isEnabled) {
                    presenter.onSearchClick()
                }
                return true
            }
            R.id.menuHome -> {
                if (item.isEnabled) {
                    presenter.onHomeClick()
                }
                return true
            }
            R.id.menuHelp -> {
                if (item.isEnabled) {
                    presenter.onHelpClick()
                }
                return true
            }
            else -> {
                // Unknown ids are only logged and then handed to the superclass, whose result is
                // returned.
                Log.d("Header", "Undefined action for: ${item.title}")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The presenter sets item state each time the menu is about to show, and returning true
        // lets it display.
        presenter.prepareOptionsMenu(menu)
        return true
    }

    /**
     * The bar is shown only when the profile is non-null and its session is marked impersonated;
     * every other case clears the text and uses GONE, so the bar takes no space. A non-null
     * profile must carry a session with a non-null impersonated flag, and when impersonated a user
     * with a group, or the !! calls throw.
     */
    override fun processImpersonationBar(profile: Profile?){
        if (profile != null) {
            val session = profile.session
            if (session!!.impersonated!!) {
                val user = profile.profile
                findViewById<TextView>(R.id.impersonationBar).text = getString(
                    R.string.impersonationString,
                    user!!.fullName,
                    user.group!!.name
                )
                findViewById<TextView>(R.id.impersonationBar).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.impersonationBar).text = null
                findViewById<TextView>(R.id.impersonationBar).visibility = View.GONE
            }
        } else {
            findViewById<TextView>(R.id.impersonationBar).text = null
            findViewById<TextView>(R.id.impersonationBar).visibility = View.GONE
        }

    }

    /**
     * Reapplies the presenter's menu state straight to the toolbar's own menu, without waiting for
     * onPrepareOptionsMenu.
     */
    override fun resetMenu() {
        val menu = findViewById<Toolbar>(R.id.headerToolbar).menu
        presenter.prepareOptionsMenu(menu)
    }

    override fun setAvatarVisible(visible: Boolean) {
        // INVISIBLE keeps the avatar's space so the toolbar does not reflow; the safe call makes
        // this a no-op when the layout has no avatar view.
        findViewById<View>(R.id.avatar)?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The subclass layout id is not set as content directly; it goes inside header_container's
     * activity_content, giving header_container > activity_content > subclass layout. The
     * container must be set first so activity_content and headerToolbar can be found, and the
     * toolbar must be the support action bar before supportActionBar is read.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.header_container)
        headerContainerView = findViewById(R.id.headerContainerView)

        layoutInflater.inflate(layoutResID, findViewById(R.id.activity_content), true)

        val toolbar = this.findViewById<Toolbar>(R.id.headerToolbar)
        setSupportActionBar(toolbar)
        actionbar = supportActionBar

        // The toolbar's own menu is filled here so setDesktopMode, resetMenu and the avatar
        // listener can findItem before any options-menu callback has run.
        val menu = findViewById<Toolbar>(R.id.headerToolbar).menu
        menuInflater.inflate(R.menu.menu, menu)
        this.actionbar!!.setDisplayShowTitleEnabled(false)
    }

    /**
     * Exactly one of the two items is visible: true shows only menuMobile, false only menuDesktop.
     */
    override fun setDesktopMode(isDesktopMode: Boolean) {
        val menu = findViewById<Toolbar>(R.id.headerToolbar).menu
        menu.findItem(R.id.menuDesktop).isVisible = !isDesktopMode
        menu.findItem(R.id.menuMobile).isVisible = isDesktopMode
    }

    /**
     * Only hides the status bar and toolbar; unlike showFullScreenView it keeps the current
     * content view.
     */
    override fun setFullScreenMode(isFullscreen: Boolean) {
        super.setStatusBarVisibility(!isFullscreen)
        setToolbarVisibility(!isFullscreen)
    }

    override fun setHamburgerVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.hamburgerInMenu).visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun setProgressBar(progress: Int) {
        // Looked up through the stored container rather than the activity, so the bar is still
        // reached while a fullscreen frame has replaced the content. For example, progress 40
        // shows the bar at 40, and 100 or more hides it.
        headerContainerView.findViewById<ProgressBar>(R.id.progressBar).setProgress(progress)
        headerContainerView.findViewById<ProgressBar>(R.id.progressBar).visibility = if (progress < 100) View.VISIBLE else View.INVISIBLE
    }

    override fun setToolbarVisibility(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so the content below moves up into the freed space.
        findViewById<ViewGroup>(R.id.headerToolbar).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun showAlertDialog(
        title: String,
        message: String,
        positiveButton: String,
        positiveAction: () -> Unit,
        negativeButton: String,
        negativeAction: () -> Unit
    ) {
        // This dialog is not stored, so hideLoginSettings never closes it; each button runs its
        // lambda, and the dialog then closes on its own.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButton) { _, _ -> positiveAction() }
            .setNegativeButton(negativeButton) { _, _ -> negativeAction() }
            .create()
            .show()
    }

    override fun showFullScreenView(fullscreenFrameLayout: FrameLayout) {
        // The container is hidden and the window flag set before the frame becomes the content.
        headerContainerView.visibility = View.GONE
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // The fullscreen frame replaces the whole content view. hideFullScreenView later restores
        // the header container that setContentView kept.
        setContentView(fullscreenFrameLayout)
    }

    override fun showLoginSettings(authentication: Authentication, isLoggedIn: Boolean) {
        // A second call while the dialog is open returns early, so dialogs do not stack and the
        // user's edits are kept.
        if (this.settingsDialog != null && this.settingsDialog!!.isShowing) {
            return
        }
        // Inflated with no parent because the dialog, not a view group, hosts it.
        val settingsLayout = layoutInflater.inflate(R.layout.login_settings, null)
        settingsLayout.findViewById<EditText>(R.id.username).setText(authentication.username)
        settingsLayout.findViewById<EditText>(R.id.password).setText(authentication.password)
        // When logged in the positive button reads save, otherwise login.
        val positiveButtonId = if (isLoggedIn) R.string.save else R.string.login
        this.settingsDialog = AlertDialog.Builder(this)
                .setView(settingsLayout)
                .setTitle(getString(R.string.loginSettingsTitle))
                .setPositiveButton(positiveButtonId, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // Shadows the parameter: it is built from the fields' current text, so
                        // edits to the prefilled values are what reach the presenter.
                        val authentication = Authentication(
                            settingsLayout.findViewById<EditText>(R.id.username).text.toString(),
                            settingsLayout.findViewById<EditText>(R.id.password).text.toString()
                        )
                        presenter.loginOrSaveCredentials(authentication)
                        dialog.dismiss()
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
        this.settingsDialog!!.show()
    }

    override fun showNotificationList() {
        // This method and the next two start their screens by explicit intent with no extras,
        // leaving this activity on the back stack.
        val intent = Intent(this, NotificationListActivity::class.java)
        startActivity(intent)
    }

    override fun showNotificationSettings() {
        val intent = Intent(this, NotificationSettingsActivity::class.java)
        startActivity(intent)
    }

    override fun showPrivacyPolicy() {
        val intent = Intent(this, PrivacyPolicyActivity::class.java)
        startActivity(intent)
    }

    override fun updateAvatar(account: Account) {
        // Each call replaces the previous listener. The toolbar's menuAccount item works as the
        // on/off switch for avatar taps, checked on ACTION_DOWN only.
        findViewById<CircleImageView>(R.id.avatar).setOnTouchListener { _: View?, event: MotionEvent? ->
            if (event!!.action == MotionEvent.ACTION_DOWN) {
                val toolbar = findViewById<Toolbar>(R.id.headerToolbar)
                val menuItemAccount = toolbar.menu.findItem(R.id.menuAccount)
                if (menuItemAccount.isEnabled) {
                    presenter.onAccountClick()
                }
            }
            // Returning false leaves the touch to the view's own handling.
            false
        }
        GlideApp.with(this)
            .load(userService.getAvatarUri(account))
            .into(this.findViewById<CircleImageView>(R.id.avatar))
    }

    override fun updateLayout(skinColors: SkinColors?, headerModel: HeaderModel) {
        val toolbar = this.findViewById<Toolbar>(R.id.headerToolbar)
        // Null skin colors fall back to the built-in colors from skinsService.
        val processor = LayoutProcessor(this, toolbar, skinColors ?: skinsService.getBuiltInSkinColors())
        processor.setHeaderContainerView(this.findViewById<LinearLayout>(R.id.headerContainerView))
        processor.setProgressBar(this.findViewById<ProgressBar>(R.id.progressBar))
        processor.setHeaderModel(headerModel)
        processor.setAvatarView(this.findViewById<CircleImageView>(R.id.avatar))
        processor.setImpersonationBar(this.findViewById<TextView>(R.id.impersonationBar))
        processor.process()
    }

    private fun showAbout() {
        // The title is the about title, a space and the app version; the OK button's empty lambda
        // only lets the dialog close.
        val title = getString(R.string.aboutTitle) + " " + Application.getAppVersion(this)
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(R.string.aboutMessage)
            .setPositiveButton(R.string.ok) { _, _ -> }
            .create()
            .show()
    }

}
