// Stand-in for Cloud Firestore's FirebaseFirestoreSettings (com.google.firebase:firebase-firestore, not served).
// The in-memory store keeps the settings but does not depend on them.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {

    public static final class Builder {
        private boolean persistenceEnabled = true;
        private boolean sslEnabled = true;
        private boolean timestampsInSnapshotsEnabled = true;

        public Builder() {
        }

        public Builder setPersistenceEnabled(boolean value) {
            persistenceEnabled = value;
            return this;
        }

        public Builder setSslEnabled(boolean value) {
            sslEnabled = value;
            return this;
        }

        public Builder setTimestampsInSnapshotsEnabled(boolean value) {
            timestampsInSnapshotsEnabled = value;
            return this;
        }

        /**
         * Never throws here, unlike Firestore, where build() throws IllegalStateException when SSL
         * is turned off while the host is left at its default.
         */
        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(this);
        }
    }

    private final boolean persistenceEnabled;
    private final boolean sslEnabled;
    private final boolean timestampsInSnapshotsEnabled;

    private FirebaseFirestoreSettings(Builder builder) {
        persistenceEnabled = builder.persistenceEnabled;
        sslEnabled = builder.sslEnabled;
        timestampsInSnapshotsEnabled = builder.timestampsInSnapshotsEnabled;
    }

    public boolean isPersistenceEnabled() {
        return persistenceEnabled;
    }

    public boolean isSslEnabled() {
        return sslEnabled;
    }

    public boolean areTimestampsInSnapshotsEnabled() {
        return timestampsInSnapshotsEnabled;
    }
}
