// Stand-in for Cloud Firestore's FirebaseFirestore (com.google.firebase:firebase-firestore, not served): the entry
// point to a document store kept in memory in this process (no server, no disk).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    final MemoryStore store = new MemoryStore(this);
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, normalizePath(collectionPath, true));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, normalizePath(documentPath, false));
    }

    public Task<Void> runBatch(WriteBatch.Function batchFunction) {
        WriteBatch batch = new WriteBatch(this);
        batchFunction.apply(batch);
        return batch.commit();
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        if (settings == null) {
            throw new NullPointerException("Provided settings must not be null.");
        }
        this.settings = settings;
    }

    /** Empties the store (every document) and stops every snapshot listener. */
    public Task<Void> clearPersistence() {
        store.clear();
        return Tasks.forResult(null);
    }

    /**
     * "/a/b/" and "a/b" name the same path. A collection path has an odd number of segments, a document path an even
     * one; empty segments ("a//b") are refused.
     */
    static String normalizePath(String path, boolean collection) {
        if (path == null) {
            throw new NullPointerException("Provided path must not be null.");
        }
        String trimmed = path;
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        if (trimmed.isEmpty() || trimmed.contains("//")) {
            throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
        }
        int segments = trimmed.split("/").length;
        if (collection && segments % 2 == 0) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                    + trimmed + " has " + segments);
        }
        if (!collection && segments % 2 == 1) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                    + trimmed + " has " + segments);
        }
        return trimmed;
    }
}
