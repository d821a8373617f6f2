/*
 * A small in-memory stand-in for Firebase Realtime Database's DatabaseError, for running the app
 * without Google's servers. The in-memory tree refuses no read, so none is ever made.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
