package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage's progress callback of an upload (see UploadTask.addOnProgressListener).
 */
public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
