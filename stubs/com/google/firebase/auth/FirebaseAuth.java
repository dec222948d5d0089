// Stand-in for Firebase Auth: this install is signed in with one account, whose uid is made once
// and kept in the app's private preferences. setUid lets tests and runs act as another user.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return new FirebaseUser(getUid());
    }

    public String getUid() {
        String uid = prefs().getString("uid", null);
        if (uid == null) {
            uid = FirebaseApp.randomId(28);
            setUid(uid);
        }
        return uid;
    }

    /** Signs this install in as the user with the given uid. */
    public static void setUid(String uid) {
        prefs().edit().putString("uid", uid).commit();
    }

    private static SharedPreferences prefs() {
        return FirebaseApp.getApplication().getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }
}
