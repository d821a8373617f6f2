/*
 * A small in-memory stand-in for Firebase Auth's AuthResult, for running the app without Google's
 * servers: the result of a successful sign-in or sign-up. The app reads the signed-in user from
 * FirebaseAuth, so it has no members.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
