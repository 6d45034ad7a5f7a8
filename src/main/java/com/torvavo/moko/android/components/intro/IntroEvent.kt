/*
 * The sealed root of all intro step events, so IntroActivity's when can cover every subclass.
 */
package com.torvavo.moko.android.components.intro

sealed class IntroEvent
