// Stand-in helper for Cloud Firestore (com.google.firebase:firebase-firestore, not served): the in-memory
// document store behind FirebaseFirestore, with its writes, queries and snapshot listeners.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.Executor;

/**
 * Documents are kept by path ("users/u1/chat/m1") as maps that are never changed once stored: a write stores a new
 * map. Listener events are queued in order and delivered after the store lock is released (on the listener's
 * executor, or directly on the thread that drains the queue).
 */
final class MemoryStore {

    static final int SET = 0;
    static final int MERGE = 1;
    static final int UPDATE = 2;
    static final int DELETE = 3;

    static final class Write {
        final String path;
        final int kind;
        final Map<String, Object> data;

        Write(String path, int kind, Map<String, Object> data) {
            this.path = path;
            this.kind = kind;
            this.data = data;
        }
    }

    private final FirebaseFirestore firestore;
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    private boolean draining;

    MemoryStore(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    // ---- writes ----

    /** Applies all writes or none (an update of a missing document fails the whole commit). */
    Task<Void> commit(List<Write> writes) {
        synchronized (this) {
            Map<String, Map<String, Object>> staged = new LinkedHashMap<>();
            for (Write write : writes) {
                Map<String, Object> old = staged.containsKey(write.path) ? staged.get(write.path) : documents.get(write.path);
                Map<String, Object> next;
                switch (write.kind) {
                    case SET:
                        next = FirestoreValues.merge(null, write.data);
                        break;
                    case MERGE:
                        next = FirestoreValues.merge(old, write.data);
                        break;
                    case UPDATE:
                        if (old == null) {
                            return Tasks.forException(new FirebaseFirestoreException(
                                    "No document to update: " + write.path, FirebaseFirestoreException.Code.NOT_FOUND));
                        }
                        next = old;
                        for (Map.Entry<String, Object> field : write.data.entrySet()) {
                            next = FirestoreValues.withField(next, FirestoreValues.fieldPath(field.getKey()), 0, field.getValue());
                        }
                        break;
                    default:
                        next = null;
                }
                staged.put(write.path, next);
            }
            for (Map.Entry<String, Map<String, Object>> entry : staged.entrySet()) {
                if (entry.getValue() == null) {
                    documents.remove(entry.getKey());
                } else {
                    documents.put(entry.getKey(), entry.getValue());
                }
            }
            for (Registration registration : registrations) {
                registration.enqueueChange(false);
            }
        }
        drain();
        // Returns an already completed task, unlike Firestore, whose write task completes only
        // after the backend acknowledges the write.
        return Tasks.forResult(null);
    }

    /**
     * Firestore's clearPersistence fails with FAILED_PRECONDITION while the instance is running;
     * here it always empties the store and drops every listener without a last event.
     */
    synchronized void clear() {
        documents.clear();
        for (Registration registration : registrations) {
            registration.active = false;
        }
        registrations.clear();
        pending.clear();
    }

    // ---- reads ----

    synchronized DocumentSnapshot getDocument(String path, boolean fromCache) {
        return new DocumentSnapshot(firestore, path, documents.get(path), fromCache);
    }

    synchronized QuerySnapshot runQuery(Query query) {
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        List<DocumentChange> changes = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : evaluate(query).entrySet()) {
            QueryDocumentSnapshot doc = new QueryDocumentSnapshot(firestore, entry.getKey(), entry.getValue());
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, doc));
            docs.add(doc);
        }
        return new QuerySnapshot(docs, changes);
    }

    /** The documents directly in the query's collection that match it, in query order. */
    private LinkedHashMap<String, Map<String, Object>> evaluate(Query query) {
        String prefix = query.collectionPath + "/";
        List<Map.Entry<String, Map<String, Object>>> matches = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.subMap(prefix, prefix + '\uffff').entrySet()) {
            if (entry.getKey().indexOf('/', prefix.length()) < 0 && query.matches(entry.getValue())) {
                matches.add(entry);
            }
        }
        Collections.sort(matches, (a, b) -> query.compare(a.getKey(), a.getValue(), b.getKey(), b.getValue()));
        LinkedHashMap<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> entry : matches) {
            if (query.limit >= 0 && result.size() >= query.limit) {
                break;
            }
            if (query.isAfterCursor(entry.getValue())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    // ---- listeners ----

    ListenerRegistration listenDocument(String path, Executor executor, EventListener<DocumentSnapshot> listener) {
        return listen(new DocumentRegistration(path, executor, listener));
    }

    ListenerRegistration listenQuery(Query query, Executor executor, EventListener<QuerySnapshot> listener) {
        return listen(new QueryRegistration(query, executor, listener));
    }

    /** Registers a listener, which first gets the current state. */
    private ListenerRegistration listen(Registration registration) {
        synchronized (this) {
            registrations.add(registration);
            registration.enqueueChange(true);
        }
        drain();
        return registration;
    }

    /** Delivers queued events in order; a listener that writes only queues further events for this loop. */
    private void drain() {
        synchronized (this) {
            if (draining) {
                return;
            }
            draining = true;
        }
        try {
            while (true) {
                Runnable next;
                synchronized (this) {
                    next = pending.poll();
                    if (next == null) {
                        draining = false;
                        return;
                    }
                }
                next.run();
            }
        } catch (RuntimeException | Error e) {
            synchronized (this) {
                draining = false;
            }
            throw e;
        }
    }

    private abstract class Registration implements ListenerRegistration {
        private final Executor executor;
        volatile boolean active = true;

        Registration(Executor executor) {
            this.executor = executor;
        }

        /** Called under the store lock: queues an event if the listened data changed (always when initial). */
        abstract void enqueueChange(boolean initial);

        void post(final Runnable deliver) {
            pending.add(() -> {
                Runnable guarded = () -> {
                    if (active) {
                        deliver.run();
                    }
                };
                // A null executor runs the listener on the thread that drains, inside the write or
                // listen call itself, unlike Firestore, which by default delivers later on the
                // Android main thread.
                if (executor == null) {
                    guarded.run();
                } else {
                    executor.execute(guarded);
                }
            });
        }

        @Override
        public void remove() {
            active = false;
            synchronized (MemoryStore.this) {
                registrations.remove(this);
            }
        }
    }

    private final class DocumentRegistration extends Registration {
        private final String path;
        private final EventListener<DocumentSnapshot> listener;
        private Map<String, Object> last;

        DocumentRegistration(String path, Executor executor, EventListener<DocumentSnapshot> listener) {
            super(executor);
            this.path = path;
            this.listener = listener;
        }

        @Override
        void enqueueChange(boolean initial) {
            Map<String, Object> data = documents.get(path);
            if (!initial && Objects.equals(data, last)) {
                return;
            }
            last = data;
            // The snapshot is always marked as not from cache here, unlike Firestore, where a
            // listener's snapshots can come from the local cache.
            final DocumentSnapshot snapshot = new DocumentSnapshot(firestore, path, data, false);
            // The error argument is always null here; Firestore can instead call a listener with a
            // null snapshot and an exception such as PERMISSION_DENIED.
            post(() -> listener.onEvent(snapshot, null));
        }
    }

    private final class QueryRegistration extends Registration {
        private final Query query;
        private final EventListener<QuerySnapshot> listener;
        private Map<String, Map<String, Object>> last = new LinkedHashMap<>();

        QueryRegistration(Query query, Executor executor, EventListener<QuerySnapshot> listener) {
            super(executor);
            this.query = query;
            this.listener = listener;
        }

        @Override
        void enqueueChange(boolean initial) {
            LinkedHashMap<String, Map<String, Object>> now = evaluate(query);
            List<DocumentChange> changes = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> entry : last.entrySet()) {
                if (!now.containsKey(entry.getKey())) {
                    changes.add(new DocumentChange(DocumentChange.Type.REMOVED,
                            new QueryDocumentSnapshot(firestore, entry.getKey(), entry.getValue())));
                }
            }
            List<QueryDocumentSnapshot> docs = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> entry : now.entrySet()) {
                QueryDocumentSnapshot doc = new QueryDocumentSnapshot(firestore, entry.getKey(), entry.getValue());
                docs.add(doc);
                if (!last.containsKey(entry.getKey())) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, doc));
                } else if (!Objects.equals(last.get(entry.getKey()), entry.getValue())) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, doc));
                }
            }
            if (!initial && changes.isEmpty()) {
                return;
            }
            last = now;
            final QuerySnapshot snapshot = new QuerySnapshot(docs, changes);
            post(() -> listener.onEvent(snapshot, null));
        }
    }
}
