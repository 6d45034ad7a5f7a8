/*
 * Sealed base of popup request types such as SimplePopup and InputPopup.
 */
package com.torvavo.moko.android

sealed class PopuoRequest
