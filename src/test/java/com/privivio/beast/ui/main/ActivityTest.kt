/*
 * Robolectric tests that build and set up the main Activity for each test and drive it as a user
 * would, through toolbar menu items, alert dialog buttons, the WebView's chrome client and direct
 * View calls. Results are read from the WebView shadow's last loaded URL and reload count, from
 * window flags and from view visibility and colours. The select and press helpers idle the main
 * looper after acting, so dialogs, page loads and started activities are in place before the
 * assertions run.
 */
package com.privivio.beast.ui.main

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import android.webkit.WebView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.privivio.beast.Application
import com.privivio.beast.R
import com.privivio.beast.domain.branding.SkinColors
import com.privivio.beast.domain.login.Authentication
import com.privivio.beast.domain.user.profile.Account
import com.privivio.beast.domain.user.profile.Group
import com.privivio.beast.domain.user.profile.Profile
import com.privivio.beast.domain.user.profile.Session
import com.privivio.beast.modules.common.Header
import com.privivio.beast.modules.common.HeaderEntry
import com.privivio.beast.modules.common.HeaderModel
import de.hdodenhof.circleimageview.CircleImageView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog

@RunWith(RobolectricTestRunner::class)
class ActivityTest {

    /**
     * A field initializer, so each test instance gets its own created, started and resumed
     * Activity whose presenter has already loaded the home page.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val toolbar = activity.findViewById<Toolbar>(R.id.headerToolbar)
    private val webView = activity.findViewById<WebView>(R.id.webView)
    /**
     * The WebChromeClient installed in onCreate; calling it directly simulates page progress and
     * full-screen events.
     */
    private val chrome = shadowOf(webView).webChromeClient
    private val app = activity.application as Application
    /**
     * Must equal the portalUrl string resource, since every URL assertion is this prefix plus a
     * page path.
     */
    private val portal = "http://localhost:8080/"

    private fun item(id: Int) = toolbar.menu.findItem(id)

    private fun <T : View> view(id: Int) = activity.findViewById<T>(id)

    /**
     * Returns onOptionsItemSelected's result, which tells whether the Activity consumed the item.
     */
    private fun select(id: Int) = activity.onOptionsItemSelected(item(id)).also { idle() }

    private fun url() = shadowOf(webView).lastLoadedUrl

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun press(button: Int) = getLatestAlertDialog().getButton(button).performClick().also { idle() }

    /**
     * Assumes a ColorDrawable background and throws ClassCastException otherwise.
     */
    private fun color(view: View) = (view.background as ColorDrawable).color

    /**
     * Fills the login settings dialog and presses its positive button, the path a user takes to
     * sign in or to save new credentials.
     */
    private fun signIn(username: String, password: String) {
        select(R.id.menuLoginSettings)
        getLatestAlertDialog().findViewById<EditText>(R.id.username).setText(username)
        getLatestAlertDialog().findViewById<EditText>(R.id.password).setText(password)
        press(BUTTON_POSITIVE)
    }

    /**
     * NATIVE graphics mode is needed so screen.draw paints real pixels into the bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startShowsTheSkinnedHeaderAroundTheHomePage() {
        assertEquals(portal + "home", url())
        assertEquals(View.GONE, view<View>(R.id.impersonationBar).visibility)
        assertEquals(activity.getColor(R.color.headerBackground), color(view(R.id.headerContainerView)))
        assertTrue(item(R.id.menuDesktop).isVisible)
        assertFalse(item(R.id.menuMobile).isVisible)
        // Counts hidden items too, so adding or removing any menu entry changes this number.
        assertEquals(13, toolbar.menu.size())
        // What the screen shows, for the README's start command.
        val items = (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it) }.filter { it.isVisible }
        println("Toolbar: ${items.joinToString { it.title }}\nPage: ${url()}")
        val screen = activity.window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        // The stream fails to open if the target directory does not exist under the working
        // directory.
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun contentSitsInsideTheHeaderAndTheToolbarIsTheActionBar() {
        assertSame(view(R.id.activity_content), webView.parent)
        assertSame(view(R.id.headerContainerView), webView.parent.parent)
        assertTrue(activity.supportActionBar!!.isShowing)
    }

    @Test
    fun aboutShowsTheVersionAndUnknownItemsArePassedOn() {
        assertTrue(select(R.id.menuAbout))
        assertEquals("About 2.1.31", shadowOf(getLatestAlertDialog()).title)
        // An item id not in the menu returns false, so the selection is left for others to handle.
        assertFalse(activity.onOptionsItemSelected(RoboMenuItem(12345)))
    }

    @Test
    fun inactiveEntriesAreDisabledAndConsumedWithoutAction() {
        val off = HeaderEntry(false)
        // headerModel is a var on the shared SystemService, so replacing it and calling resetMenu
        // is enough for the items to come up disabled.
        app.systemService.headerModel = HeaderModel(Header(off, off, off, off))
        activity.resetMenu()
        for (id in listOf(R.id.menuSearch, R.id.menuHelp, R.id.menuNotificationList)) {
            assertFalse(item(id).isEnabled)
            // Disabled items are still consumed but do nothing: the URL stays on home and no
            // Activity starts.
            assertTrue(select(id))
        }
        assertEquals(portal + "home", url())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun desktopAndMobileShowTheOtherModeAndReloadThePageInTheChosenOne() {
        select(R.id.menuDesktop)
        assertFalse(item(R.id.menuDesktop).isVisible)
        assertTrue(item(R.id.menuMobile).isVisible)
        assertTrue(webView.settings.useWideViewPort)
        select(R.id.menuMobile)
        assertTrue(item(R.id.menuDesktop).isVisible)
        assertFalse(webView.settings.useWideViewPort)
        // One reload per mode switch, since setDesktopMode reloads after applying the settings.
        assertEquals(2, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun loginSettingsOpensWithSavedCredentialsAndSendsTheEditedOnes() {
        // Written straight to preferences before the dialog opens, so the dialog must show the
        // saved password.
        app.userService.credentials = Authentication("ann", "secret")
        select(R.id.menuLoginSettings)
        val dialog = getLatestAlertDialog()
        assertEquals("secret", dialog.findViewById<EditText>(R.id.password).text.toString())
        assertEquals("Login", dialog.getButton(BUTTON_POSITIVE).text)
        select(R.id.menuLoginSettings)
        // Selecting again while the dialog is open reuses it rather than opening a second one.
        assertSame(dialog, getLatestAlertDialog())
        activity.hideLoginSettings()
        assertFalse(dialog.isShowing)

        signIn("bob", "pw")
        // Signing in sets a profile whose account username is the one typed.
        assertEquals("bob", app.userService.profile!!.profile!!.username)
        signIn("bob", "new")
        // Once signed in, the button reads Save and the new password is stored without another
        // sign-in.
        assertEquals("Save", getLatestAlertDialog().getButton(BUTTON_POSITIVE).text)
        assertEquals(Authentication("bob", "new"), app.userService.credentials)
    }

    @Test
    fun signingInShowsTheSignedInStateAndSigningOutClearsIt() {
        // portal.SignIn refuses an empty password, so no profile is set and the saved credentials
        // stay untouched.
        signIn("bob", "")
        assertNull(app.userService.profile)
        assertEquals("", app.userService.credentials.username)
        signIn("bob", "pw")
        assertEquals(View.VISIBLE, view<View>(R.id.avatar).visibility)
        assertTrue(item(R.id.menuLogout).isVisible)
        assertTrue(item(R.id.menuAccount).isEnabled)
        select(R.id.menuLogout)
        press(BUTTON_POSITIVE)
        assertNull(app.userService.profile)
        // Signed out, the avatar becomes INVISIBLE rather than GONE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, view<View>(R.id.avatar).visibility)
        assertFalse(item(R.id.menuLogout).isVisible)
        assertFalse(item(R.id.menuAccount).isEnabled)
    }

    @Test
    fun impersonationBarShowsOnlyForAnImpersonatedSession() {
        val bar = view<TextView>(R.id.impersonationBar)
        val user = Account("ann", "Ann Lee", Group("Sales"))
        // The bar text is Impersonating, then the full name, then the group in brackets.
        activity.processImpersonationBar(Profile(Session(true), user))
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals("Impersonating Ann Lee (Sales)", bar.text.toString())
        // A session that is not impersonated hides the bar with GONE and clears its text; a null
        // profile hides it too.
        activity.processImpersonationBar(Profile(Session(false), user))
        assertEquals(View.GONE, bar.visibility)
        assertEquals("", bar.text.toString())
        activity.processImpersonationBar(Profile(Session(true), user))
        activity.processImpersonationBar(null)
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun avatarLoadsFromThePortalAndOpensTheAccountOnlyWhileEnabled() {
        val avatar = view<CircleImageView>(R.id.avatar)
        activity.updateAvatar(Account("ann"))
        // Glide keeps the request in this view tag, and its description includes the avatar URL
        // from getAvatarUri.
        val request = avatar.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        assertTrue(request.toString().contains(portal + "avatar/ann"))
        val touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)
        // While the account item is disabled, a touch on the avatar loads nothing, so the URL
        // stays on home.
        avatar.dispatchTouchEvent(touch)
        assertEquals(portal + "home", url())
        // Enabling the menu item is enough for the same touch to open the account page.
        item(R.id.menuAccount).isEnabled = true
        avatar.dispatchTouchEvent(touch)
        assertEquals(portal + "account", url())
        activity.setAvatarVisible(false)
        assertEquals(View.INVISIBLE, avatar.visibility)
    }

    @Test
    fun skinColoursTheHeaderAndInactiveEntriesInTheTransparentColour() {
        val on = HeaderEntry(true)
        // Colours 1 to 8 fill SkinColors in field order, so each asserted number names its field:
        // 1 header background, 2 tinted header, 3 button outline, 4 transparent outline, 5 border,
        // 6 status bar, 7 footer, 8 primary.
        activity.updateLayout(SkinColors(1, 2, 3, 4, 5, 6, 7, 8), HeaderModel(Header(on, HeaderEntry(false), on, on)))
        val tint = { color: Int -> PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) }
        val progress = view<ProgressBar>(R.id.progressBar).progressDrawable as LayerDrawable
        assertEquals(1, color(view(R.id.headerContainerView)))
        assertEquals(tint(3), progress.getDrawable(0).colorFilter)
        assertEquals(tint(3), toolbar.overflowIcon!!.colorFilter)
        assertEquals(tint(3), item(R.id.menuHome).icon!!.colorFilter)
        // Search is the inactive entry, so its icon takes the transparent outline colour 4 while
        // the active entries take 3.
        assertEquals(tint(4), item(R.id.menuSearch).icon!!.colorFilter)
        assertEquals(6, activity.window.statusBarColor)
        assertEquals(7, activity.window.navigationBarColor)
        assertEquals(5, view<CircleImageView>(R.id.avatar).borderColor)
        assertEquals(8, color(toolbar))
        assertEquals(3, view<TextView>(R.id.impersonationBar).currentTextColor)
        assertEquals(2, color(view(R.id.impersonationBar)))
    }

    @Test
    fun navigationOpensEachPortalPageInTheContent() {
        for ((id, page) in listOf(R.id.menuSearch to "search", R.id.menuHelp to "help", R.id.menuHome to "home")) {
            select(id)
            assertEquals(portal + page, url())
        }
        view<View>(R.id.hamburgerInMenu).performClick()
        assertEquals(portal + "toolbox", url())
        select(R.id.menuReload)
        // Only the menu reload counts here, since start and the page items use loadUrl, not
        // reload.
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun pageProgressShowsBelowAHundredAndHidesAtAHundred() {
        val bar = view<ProgressBar>(R.id.progressBar)
        // Below 100 the bar shows with the given progress; at 100 it hides with INVISIBLE.
        chrome.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(40, bar.progress)
        chrome.onProgressChanged(webView, 100)
        assertEquals(View.INVISIBLE, bar.visibility)
    }

    @Test
    fun fullScreenViewReplacesTheScreenAndHidingItBringsTheHeaderBack() {
        // A custom view replaces the whole content, so the header container is no longer found and
        // FLAG_FULLSCREEN is set.
        chrome.onShowCustomView(View(activity)) {}
        assertTrue(shadowOf(activity.window).getFlag(FLAG_FULLSCREEN))
        assertNull(view(R.id.headerContainerView))
        // A progress update while in full screen must not fail, even though the progress bar is
        // off screen.
        chrome.onProgressChanged(webView, 40)
        chrome.onHideCustomView()
        assertFalse(shadowOf(activity.window).getFlag(FLAG_FULLSCREEN))
        // Hiding restores the same WebView instance, so page state survives the full-screen round
        // trip.
        assertSame(webView, view(R.id.webView))

        // setFullScreenMode hides the toolbar with GONE and sets the full-screen flag.
        activity.setFullScreenMode(true)
        assertEquals(View.GONE, toolbar.visibility)
        assertTrue(shadowOf(activity.window).getFlag(FLAG_FULLSCREEN))
        activity.setFullScreenMode(false)
        assertEquals(View.VISIBLE, toolbar.visibility)
        activity.setHamburgerVisible(false)
        assertEquals(View.INVISIBLE, view<View>(R.id.hamburgerInMenu).visibility)
    }

    @Test
    fun alertDialogButtonsRunTheirOwnActions() {
        val pressed = mutableListOf<String>()
        activity.showAlertDialog("Title", "Message", "Yes", { pressed += "yes" }, "No", { pressed += "no" })
        assertEquals("Message", shadowOf(getLatestAlertDialog()).message)
        // Only the pressed button's action runs, so the list holds just no.
        press(BUTTON_NEGATIVE)
        assertEquals(listOf("no"), pressed)
    }

    @Test
    fun menuOpensTheOtherScreens() {
        for (id in listOf(R.id.menuNotificationList, R.id.menuNotificationSettings, R.id.menuPrivacyPolicy)) {
            select(id)
            val intent = shadowOf(activity).nextStartedActivity
            // The started Activity is rebuilt from the intent's class name and set up, and its
            // title must equal the menu item's title.
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent)
            assertEquals(item(id).title, screen.setup().get().title)
        }
    }
}
