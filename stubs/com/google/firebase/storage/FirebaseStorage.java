package com.google.firebase.storage;

import android.net.Uri;

/**
 * Stand-in for Firebase Storage's entry point. There is no storage server here: each bucket is a
 * folder on local disk (see StorageReference), and a reference is found from its gs:// URL.
 */
public class FirebaseStorage {

    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** Takes "gs://bucket/folder/…" and gives the reference to that folder in that bucket. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri url = Uri.parse(fullUrl);
        return new StorageReference(url.getAuthority(), "").child(url.getPath() == null ? "" : url.getPath());
    }
}
