package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for Firebase Storage's StorageReference: a path in a bucket. The object at the path is
 * kept as a file on local disk, under the current application's files dir:
 * files/firebase-storage/{bucket}/{path}. Results come as gms Tasks completed on the main looper,
 * later, as the real client delivers them.
 */
public class StorageReference {

    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    /** The reference to pathString (one or more segments) below this one. */
    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(bucket, joined);
    }

    /** Copies the file or content Uri to this reference's object. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(uri, file());
        onMainLooper(task);
        return task;
    }

    /** A file:// Uri of the stored object; fails when no object is stored here. */
    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        onMainLooper(new Runnable() {
            @Override
            public void run() {
                File file = file();
                if (file.isFile()) {
                    source.setResult(Uri.fromFile(file));
                } else {
                    source.setException(notFound());
                }
            }
        });
        return source.getTask();
    }

    /** Removes the stored object; fails when no object is stored here. */
    public Task<Void> delete() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        onMainLooper(new Runnable() {
            @Override
            public void run() {
                if (file().delete()) {
                    source.setResult(null);
                } else {
                    source.setException(notFound());
                }
            }
        });
        return source.getTask();
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }

    private File file() {
        File root = new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage");
        return new File(new File(root, bucket), path);
    }

    private Exception notFound() {
        return new FileNotFoundException("Object does not exist at location " + this);
    }

    private static void onMainLooper(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
