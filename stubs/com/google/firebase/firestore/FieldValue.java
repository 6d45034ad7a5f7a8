// Stand-in for Cloud Firestore's FieldValue (com.google.firebase:firebase-firestore, not served): sentinel values
// that the in-memory store resolves at write time (delete, server timestamp, array union, increment).
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sentinels that the in-memory store resolves at write time by passing each field's old value to
 * apply.
 */
public abstract class FieldValue {

    FieldValue() {
    }

    /** The new value for a field whose old value is previous (FirestoreValues.MISSING if absent); MISSING removes it. */
    abstract Object apply(Object previous);

    boolean isDelete() {
        return false;
    }

    public static FieldValue delete() {
        return new FieldValue() {
            @Override
            Object apply(Object previous) {
                return FirestoreValues.MISSING;
            }

            @Override
            boolean isDelete() {
                return true;
            }
        };
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue() {
            @Override
            Object apply(Object previous) {
                // Takes the device clock when the write is applied, where Cloud Firestore fills in
                // the server's time.
                return new Date();
            }
        };
    }

    public static FieldValue arrayUnion(Object... elements) {
        final List<Object> added = new ArrayList<>();
        for (Object element : elements) {
            added.add(FirestoreValues.encode(element));
        }
        return new FieldValue() {
            @Override
            Object apply(Object previous) {
                List<Object> result = previous instanceof List ? new ArrayList<>((List<?>) previous) : new ArrayList<>();
                for (Object element : added) {
                    boolean present = false;
                    for (Object existing : result) {
                        if (FirestoreValues.sameValue(existing, element)) {
                            present = true;
                            break;
                        }
                    }
                    if (!present) {
                        result.add(element);
                    }
                }
                return result;
            }
        };
    }

    public static FieldValue increment(final long l) {
        return new FieldValue() {
            @Override
            Object apply(Object previous) {
                if (previous instanceof Long) {
                    return (Long) previous + l;
                }
                if (previous instanceof Number) {
                    return ((Number) previous).doubleValue() + l;
                }
                return l;
            }
        };
    }
}
