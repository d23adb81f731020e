// Stand-in for Firebase Authentication's sign-up result (see FirebaseAuth); the app reads none of it.
package com.google.firebase.auth;

/**
 * Empty in this stub; Firebase's AuthResult gives the user and credential.
 */
public interface AuthResult {
}
