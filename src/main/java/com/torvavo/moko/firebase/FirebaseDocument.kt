/*
 * Declares an interface that requires a string objectId on each implementing document.
 */
package com.torvavo.moko.firebase

interface FirebaseDocument {
    val objectId: String
}
