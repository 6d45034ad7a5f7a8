// Stand-in for Cloud Firestore's DocumentReference (com.google.firebase:firebase-firestore, not served): reads,
// writes and listens to one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The path without leading or trailing slash, e.g. "users/u1". */
    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.normalizePath(path + "/" + collectionPath, true));
    }

    /** Replaces the document (creating it if needed) with data: a Map or an object of the app's classes. */
    public Task<Void> set(Object data) {
        return firestore.store.commit(Collections.singletonList(write(data, false)));
    }

    public Task<Void> set(Object data, SetOptions options) {
        return firestore.store.commit(Collections.singletonList(write(data, options.merge)));
    }

    MemoryStore.Write write(Object data, boolean merge) {
        Map<String, Object> encoded = FirestoreValues.encodeDocument(data);
        if (!merge) {
            FirestoreValues.checkNoDelete(encoded);
        }
        return new MemoryStore.Write(path, merge ? MemoryStore.MERGE : MemoryStore.SET, encoded);
    }

    /** Changes the given fields (dotted names reach into maps); fails with NOT_FOUND when the document is missing. */
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            FirestoreValues.fieldPath(entry.getKey());
            fields.put(entry.getKey(), FirestoreValues.encode(entry.getValue()));
        }
        return firestore.store.commit(Collections.singletonList(new MemoryStore.Write(path, MemoryStore.UPDATE, fields)));
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(). There must be an even number of arguments that alternate between field names and values");
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            fields.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(fields);
    }

    public Task<Void> delete() {
        return firestore.store.commit(Collections.singletonList(new MemoryStore.Write(path, MemoryStore.DELETE, null)));
    }

    public Task<DocumentSnapshot> get() {
        return get(Source.DEFAULT);
    }

    public Task<DocumentSnapshot> get(Source source) {
        return Tasks.forResult(firestore.store.getDocument(path, source == Source.CACHE));
    }

    /** Fires at once with the current snapshot (exists() false when missing), then on every change, directly. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return addSnapshotListener(null, listener);
    }

    public ListenerRegistration addSnapshotListener(Executor executor, EventListener<DocumentSnapshot> listener) {
        return firestore.store.listenDocument(path, executor, listener);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
