// Replacement for Firebase Storage, a server that can't be had here: each object is a file under
// one folder of this machine's temporary directory (see StorageReference). Only the members that
// the app calls are here.
package com.google.firebase.storage;

import java.io.File;

/**
 * Every reference starts at one local folder, created only when putBytes first writes.
 */
public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("java.io.tmpdir"), "kyber-storage"));
    }
}
