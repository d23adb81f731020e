// Replacement for the Firebase Realtime Database, a server that can't be had here: one tree in
// memory for this process (see DatabaseReference). Only the members that the app calls are here.
package com.google.firebase.database;

import java.util.ArrayList;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /** The whole tree: a Map for a node, the stored value for a leaf, null while empty. */
    Object root;

    /**
     * Needs no initialized FirebaseApp here, unlike Firebase's getInstance.
     */
    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }
}
