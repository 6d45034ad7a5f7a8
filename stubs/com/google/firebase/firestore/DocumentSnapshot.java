// Stand-in for Cloud Firestore's DocumentSnapshot (com.google.firebase:firebase-firestore, not served): one
// document as it was at read time.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final FirebaseFirestore firestore;
    private final String path;
    private final Map<String, Object> data;
    private final SnapshotMetadata metadata;

    DocumentSnapshot(FirebaseFirestore firestore, String path, Map<String, Object> data, boolean fromCache) {
        this.firestore = firestore;
        this.path = path;
        this.data = data;
        this.metadata = new SnapshotMetadata(fromCache);
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public DocumentReference getReference() {
        return new DocumentReference(firestore, path);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    /** The field's value (dotted names reach into maps); null when the field or the document is missing. */
    public Object get(String field) {
        if (data == null) {
            return null;
        }
        Object value = FirestoreValues.getField(data, field);
        return value == FirestoreValues.MISSING ? null : value;
    }

    public String getString(String field) {
        Object value = get(field);
        if (value != null && !(value instanceof String)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
        }
        return (String) value;
    }

    /** The document as an object of valueType (a class with a no-argument constructor); null when it does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : FirestoreValues.toObject(data, valueType);
    }
}
