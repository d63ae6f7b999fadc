/*
 * Keeps the desktop-mode flag and the header model in memory for as long as the Application holds
 * this service; the header model starts from four boolean resources and may be replaced later.
 */
package com.privivio.beast.modules.system

import android.content.Context
import com.privivio.beast.R
import com.privivio.beast.modules.common.Header
import com.privivio.beast.modules.common.HeaderEntry
import com.privivio.beast.modules.common.HeaderModel

class SystemService(context: Context) {

    var desktopMode = false

    var headerModel = context.resources.run {
        HeaderModel(Header(
            HeaderEntry(getBoolean(R.bool.homeActive)),
            HeaderEntry(getBoolean(R.bool.searchActive)),
            HeaderEntry(getBoolean(R.bool.notificationsActive)),
            HeaderEntry(getBoolean(R.bool.helpActive))
        ))
    }
}
