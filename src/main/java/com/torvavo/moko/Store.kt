/*
 * Holds the current user and the ads flag as volatile fields so writes are visible across threads;
 * cleanUp clears the user.
 */
package com.torvavo.moko

import com.torvavo.moko.extension.Logger
import com.torvavo.moko.user.User

object Store {

    @Volatile
    var currentUser: User? = null

    @Volatile
    var isAdsInitialized: Boolean = false

    fun setUser(user: User) {
        currentUser = user
        Logger.d("Local User is now: \n$user")
    }

    fun cleanUp() {
        currentUser = null
    }

}
