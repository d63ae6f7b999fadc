/*
 * A signed-in profile: a session's impersonation flag and an account whose full name and group may
 * be absent.
 */
package com.privivio.beast.domain.user.profile

class Profile(val session: Session?, val profile: Account?)

class Session(val impersonated: Boolean?)

class Account(val username: String, val fullName: String? = null, val group: Group? = null)

class Group(val name: String)
