// Stand-in for Cloud Firestore's SnapshotMetadata (com.google.firebase:firebase-firestore, not served).
package com.google.firebase.firestore;

public class SnapshotMetadata {

    private final boolean fromCache;

    SnapshotMetadata(boolean fromCache) {
        this.fromCache = fromCache;
    }

    /** Writes are applied at once to the in-memory store, so none is ever pending. */
    public boolean hasPendingWrites() {
        return false;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}
