/*
 * Holds one lazily created skin, system and user service per application instance, so screens that
 * fetch them from here share their state; getAppVersion returns the build's version name.
 */
package com.privivio.beast

import android.content.Context
import com.privivio.beast.modules.branding.SkinsService
import com.privivio.beast.modules.system.SystemService
import com.privivio.beast.modules.user.UserService

class Application : android.app.Application() {

    val skinsService by lazy { SkinsService(this) }
    val systemService by lazy { SystemService(this) }
    val userService by lazy { UserService(this) }

    companion object {
        fun getAppVersion(context: Context): String = BuildConfig.VERSION_NAME
    }
}
