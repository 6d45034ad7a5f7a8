/*
 * Groups the three location-permission triggerables into a single list: request, granted, denied.
 */
package com.torvavo.moko.components.presentations.permissions

import com.torvavo.moko.components.trigger.Triggerable

object PermissionsPresentables {

    val all: List<Triggerable> = listOf(
        LocationPermissionPresentable,
        LocationPermissionsGrantedPresentable,
        LocationPermissionsDeniedPresentable
    )

}
