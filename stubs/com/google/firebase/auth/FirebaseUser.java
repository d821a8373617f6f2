/*
 * A small in-memory stand-in for Firebase Auth's FirebaseUser, for running the app without
 * Google's servers: one account of the in-memory FirebaseAuth.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
