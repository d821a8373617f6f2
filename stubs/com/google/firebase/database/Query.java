/*
 * A small in-memory stand-in for Firebase Realtime Database's Query, for running the app without
 * Google's servers: a place in the in-memory tree, with the order its children are given in.
 */
package com.google.firebase.database;

import java.util.List;

public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    // The child whose value orders the children, or null to order them by key.
    final String orderBy;

    Query(FirebaseDatabase db, List<String> path, String orderBy) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
    }

    /**
     * The listener gets the data now and again after every change, until it is removed.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    /**
     * Removes the listener from this place, whichever order it was added with.
     */
    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    public Query orderByChild(String path) {
        return new Query(db, this.path, path);
    }
}
