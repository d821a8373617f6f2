/*
 * A small in-memory stand-in for Firebase Realtime Database's ValueEventListener, for running the
 * app without Google's servers: told the data at a place of the in-memory tree.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
