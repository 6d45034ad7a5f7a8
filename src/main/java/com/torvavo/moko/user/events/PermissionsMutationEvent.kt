/*
 * User event carrying the new UserPermissions; equality compares only those permissions.
 */
package com.torvavo.moko.user.events

import com.torvavo.moko.user.UserPermissions

data class PermissionsMutationEvent(val permissions: UserPermissions): UserEvent()
