/*
 * A small in-memory stand-in for Firebase Auth's FirebaseAuthWeakPasswordException, for running
 * the app without Google's servers: a password under 6 characters. Like the real one it is a kind
 * of invalid-credentials failure.
 */
package com.google.firebase.auth;

public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {

    public FirebaseAuthWeakPasswordException(String message) {
        super(message);
    }
}
