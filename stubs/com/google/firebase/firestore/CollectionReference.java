// Stand-in for Cloud Firestore's CollectionReference (com.google.firebase:firebase-firestore, not served).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

/**
 * A collection of the in-memory store. add() writes through set() and at once returns a task built
 * from that write's outcome, while Cloud Firestore's add() returns a task that completes later.
 */
public class CollectionReference extends Query {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public String getId() {
        return collectionPath.substring(collectionPath.lastIndexOf('/') + 1);
    }

    /** The path without leading or trailing slash, e.g. "users/u1/inventory". */
    public String getPath() {
        return collectionPath;
    }

    /** A document with a new random 20-character id. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return document(id.toString());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, FirebaseFirestore.normalizePath(collectionPath + "/" + documentPath, false));
    }

    public Task<DocumentReference> add(Object data) {
        final DocumentReference reference = document();
        Task<Void> written = reference.set(data);
        return written.isSuccessful() ? Tasks.forResult(reference) : Tasks.forException(written.getException());
    }
}
