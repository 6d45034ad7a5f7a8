// Stand-in for Cloud Firestore's @IgnoreExtraProperties (com.google.firebase:firebase-firestore, not served).
// The stand-in's toObject always ignores document fields the class does not have.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
