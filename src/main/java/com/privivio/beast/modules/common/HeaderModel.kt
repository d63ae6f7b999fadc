/*
 * Active flags for the four header entries; with a null header, Presenter leaves those menu items
 * as they are.
 */
package com.privivio.beast.modules.common

class HeaderModel(val header: Header?)

class Header(val home: HeaderEntry, val search: HeaderEntry, val notifications: HeaderEntry, val help: HeaderEntry)

class HeaderEntry(private val active: Boolean) {
    fun isActive() = active
}
