/*
 * Pairs a stored value with the epoch millisecond at which it expires.
 */
package com.torvavo.moko.android

class ExpiringStorable<T>(val element: T, val expiringAtEpoch: Long)
