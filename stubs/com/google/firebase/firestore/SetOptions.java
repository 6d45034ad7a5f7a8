// Stand-in for Cloud Firestore's SetOptions (com.google.firebase:firebase-firestore, not served): set() either
// replaces the document or merges the given fields into it.
package com.google.firebase.firestore;

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions(true);

    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
