package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database ValueEventListener: receives the snapshot of a single
 * read on the main looper.
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
