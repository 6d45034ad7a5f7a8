// Stand-in for Cloud Firestore's Source (com.google.firebase:firebase-firestore, not served): where get() reads
// from. The in-memory store is both server and cache; CACHE only marks the snapshot as read from the cache.
package com.google.firebase.firestore;

public enum Source {
    DEFAULT,
    SERVER,
    CACHE
}
