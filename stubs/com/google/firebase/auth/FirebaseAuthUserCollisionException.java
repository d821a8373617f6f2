/*
 * A small in-memory stand-in for Firebase Auth's FirebaseAuthUserCollisionException, for running
 * the app without Google's servers: the e-mail already belongs to an account.
 */
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
