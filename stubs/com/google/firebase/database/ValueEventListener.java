// Replacement for the Firebase Realtime Database's read callback (see DatabaseReference).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    /** Never called here: reads from the tree in memory do not fail. */
    void onCancelled(DatabaseError databaseError);
}
