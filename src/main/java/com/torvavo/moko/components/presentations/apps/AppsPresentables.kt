/*
 * Lists the four app triggerables in one place for callers to iterate.
 */
package com.torvavo.moko.components.presentations.apps

object AppsPresentables {
    val all: List<AppTriggerable> = listOf(InstagramPresentable, PornhubPresentable, SpotifyPresentable, ReplikaPresentable)
}
