/*
 * A small in-memory stand-in for Firebase Auth's FirebaseAuthException, for running the app
 * without Google's servers: an auth failure.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    public FirebaseAuthException(String detailMessage) {
        super(detailMessage);
    }
}
