// Stand-in for Cloud Storage for Firebase's FirebaseStorage (com.google.firebase:firebase-storage, not served): the
// bucket is a local folder, <java.io.tmpdir>/firebase-storage (on Android java.io.tmpdir is the app's cache dir).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    final File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "/");
    }

    /** location is a path in the bucket, such as the one StorageReference.getPath() gives. */
    public StorageReference getReference(String location) {
        return getReference().child(location);
    }
}
