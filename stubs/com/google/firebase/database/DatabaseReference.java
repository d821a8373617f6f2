/*
 * A small in-memory stand-in for Firebase Realtime Database's DatabaseReference, for running the
 * app without Google's servers: a path in the in-memory tree that can be written.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.concat(path, pathString));
    }

    /**
     * A child with a new key; keys made later sort after it. Nothing is written.
     */
    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Replaces the data here; null removes it.
     */
    public Task<Void> setValue(Object value) {
        db.write(Collections.singletonMap(path, FirebaseDatabase.toTree(value)));
        return FirebaseDatabase.done();
    }

    /**
     * Sets each child named by a key (which may be a path such as "a/b") and leaves the others.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            changes.put(FirebaseDatabase.concat(path, entry.getKey()), FirebaseDatabase.toTree(entry.getValue()));
        }
        db.write(changes);
        return FirebaseDatabase.done();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
