// Stand-in for Cloud Firestore's QuerySnapshot (com.google.firebase:firebase-firestore, not served): the result of
// a query, with the changes since the listener's previous snapshot (all ADDED for the first one and for get()).
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuerySnapshot {

    private final List<QueryDocumentSnapshot> documents;
    private final List<DocumentChange> changes;

    QuerySnapshot(List<QueryDocumentSnapshot> documents, List<DocumentChange> changes) {
        this.documents = Collections.unmodifiableList(documents);
        this.changes = Collections.unmodifiableList(changes);
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<>(documents);
    }

    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public int size() {
        return documents.size();
    }

    public <T> List<T> toObjects(Class<T> clazz) {
        List<T> result = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents) {
            result.add(document.toObject(clazz));
        }
        return result;
    }
}
