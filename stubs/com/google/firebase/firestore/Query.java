// Stand-in for Cloud Firestore's Query (com.google.firebase:firebase-firestore, not served): equality filters,
// ordering, limit and a startAfter cursor, run against the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<String> filterFields;
    private final List<Object> filterValues;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;
    final long limit;
    private final List<Object> cursor;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList(), -1, null);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<String> filterFields, List<Object> filterValues,
                  List<String> orderFields, List<Direction> orderDirections, long limit, List<Object> cursor) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filterFields = filterFields;
        this.filterValues = filterValues;
        this.orderFields = orderFields;
        this.orderDirections = orderDirections;
        this.limit = limit;
        this.cursor = cursor;
    }

    private static <T> List<T> plus(List<T> list, T item) {
        List<T> copy = new ArrayList<>(list);
        copy.add(item);
        return Collections.unmodifiableList(copy);
    }

    public Query whereEqualTo(String field, Object value) {
        FirestoreValues.fieldPath(field);
        return new Query(firestore, collectionPath, plus(filterFields, field), plus(filterValues, FirestoreValues.encode(value)),
                orderFields, orderDirections, limit, cursor);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        FirestoreValues.fieldPath(field);
        return new Query(firestore, collectionPath, filterFields, filterValues, plus(orderFields, field),
                plus(orderDirections, direction), limit, cursor);
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(firestore, collectionPath, filterFields, filterValues, orderFields, orderDirections, limit, cursor);
    }

    /** Starts after the documents whose orderBy fields equal these values (one value per orderBy, in order). */
    public Query startAfter(Object... fieldValues) {
        if (fieldValues.length > orderFields.size()) {
            throw new IllegalArgumentException("Too many arguments provided to startAfter(). The number of arguments must be less than or equal to the number of orderBy() clauses.");
        }
        List<Object> values = new ArrayList<>();
        for (Object value : Arrays.asList(fieldValues)) {
            values.add(FirestoreValues.encode(value));
        }
        return new Query(firestore, collectionPath, filterFields, filterValues, orderFields, orderDirections, limit, values);
    }

    public Task<QuerySnapshot> get() {
        // The query runs at once against the in-memory store and the returned task is already
        // complete, unlike Firestore, whose get() completes later, after reading from the server
        // or the cache.
        return Tasks.forResult(firestore.store.runQuery(this));
    }

    public ListenerRegistration addSnapshotListener(Executor executor, EventListener<QuerySnapshot> listener) {
        return firestore.store.listenQuery(this, executor, listener);
    }

    // ---- evaluation (used by MemoryStore) ----

    boolean matches(Map<String, Object> data) {
        for (int i = 0; i < filterFields.size(); i++) {
            Object value = FirestoreValues.getField(data, filterFields.get(i));
            if (value == FirestoreValues.MISSING || !FirestoreValues.sameValue(value, filterValues.get(i))) {
                return false;
            }
        }
        for (String field : orderFields) {
            if (FirestoreValues.getField(data, field) == FirestoreValues.MISSING) {
                return false;
            }
        }
        return true;
    }

    int compare(String pathA, Map<String, Object> a, String pathB, Map<String, Object> b) {
        for (int i = 0; i < orderFields.size(); i++) {
            int c = FirestoreValues.compare(FirestoreValues.getField(a, orderFields.get(i)), FirestoreValues.getField(b, orderFields.get(i)));
            if (c != 0) {
                return orderDirections.get(i) == Direction.DESCENDING ? -c : c;
            }
        }
        int c = pathA.compareTo(pathB);
        boolean descending = !orderDirections.isEmpty() && orderDirections.get(orderDirections.size() - 1) == Direction.DESCENDING;
        return descending ? -c : c;
    }

    boolean isAfterCursor(Map<String, Object> data) {
        if (cursor == null) {
            return true;
        }
        for (int i = 0; i < cursor.size(); i++) {
            int c = FirestoreValues.compare(FirestoreValues.getField(data, orderFields.get(i)), cursor.get(i));
            if (orderDirections.get(i) == Direction.DESCENDING) {
                c = -c;
            }
            if (c != 0) {
                return c > 0;
            }
        }
        return false;
    }
}
