/*
 * A small in-memory stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException, for
 * running the app without Google's servers: a malformed e-mail or a wrong e-mail/password pair.
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
