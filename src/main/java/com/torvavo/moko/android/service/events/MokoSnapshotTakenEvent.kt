/*
 * Singleton event with no data, stamped once when first initialized.
 */
package com.torvavo.moko.android.service.events

object MokoSnapshotTakenEvent: MokoEvent()
