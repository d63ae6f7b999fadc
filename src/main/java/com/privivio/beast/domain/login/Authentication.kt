/*
 * Username and password pair used for sign-in and the saved credentials.
 */
package com.privivio.beast.domain.login

data class Authentication(val username: String, val password: String)
