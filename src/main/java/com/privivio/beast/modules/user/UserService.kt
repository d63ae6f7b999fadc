/*
 * Tracks the signed-in profile in memory and stores credentials in the private "user" shared
 * preferences; signIn keeps whatever portal.SignIn returns, null included, so a refused sign-in
 * also clears any earlier profile.
 */
package com.privivio.beast.modules.user

import android.content.Context
import android.net.Uri
import com.privivio.beast.R
import com.privivio.beast.domain.login.Authentication
import com.privivio.beast.domain.user.profile.Account
import com.privivio.beast.domain.user.profile.Profile
import portal.SignIn

class UserService(private val context: Context) {

    private val preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE)

    var profile: Profile? = null
        private set

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences change at once, so the
     * getter returns the new pair immediately.
     */
    var credentials: Authentication
        get() = Authentication(preferences.getString("username", "")!!, preferences.getString("password", "")!!)
        set(value) = preferences.edit().putString("username", value.username).putString("password", value.password).apply()

    fun signIn(authentication: Authentication): Profile? {
        profile = SignIn.signIn(authentication.username, authentication.password)
        return profile
    }

    fun signOut() {
        profile = null
    }

    /**
     * Uri.encode percent-escapes the username, so for example "a b" becomes avatar/a%20b after the
     * portal URL.
     */
    fun getAvatarUri(account: Account): Uri =
        Uri.parse(context.getString(R.string.portalUrl) + "avatar/" + Uri.encode(account.username))
}
