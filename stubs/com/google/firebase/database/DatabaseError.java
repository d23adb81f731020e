// Replacement for the Firebase Realtime Database's read error (see ValueEventListener); the app reads none of it.
package com.google.firebase.database;

/**
 * Empty here; Firebase's DatabaseError carries a code and message.
 */
public class DatabaseError {
}
