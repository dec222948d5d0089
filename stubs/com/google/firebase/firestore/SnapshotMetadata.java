// Stand-in for Firestore's SnapshotMetadata: every snapshot here comes from the backend, not a cache.
package com.google.firebase.firestore;

public class SnapshotMetadata {
    static final SnapshotMetadata SERVER = new SnapshotMetadata();

    public boolean isFromCache() {
        return false;
    }
}
