// Stand-in for Firestore's Source: every read here comes from the in-memory backend.
package com.google.firebase.firestore;

public enum Source {
    SERVER
}
