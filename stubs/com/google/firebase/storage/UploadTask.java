/*
 * Writes to a local file instead of a Cloud Storage bucket, and every overridden Task method
 * answers from an inner TaskCompletionSource that run settles.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stand-in for Firebase Storage's UploadTask: a gms Task of a TaskSnapshot. When run (on the main
 * looper, by StorageReference.putFile) it copies the source Uri (file:// or content://) to the
 * object's file, tells the progress listeners once, then succeeds; a copy that fails fails the task.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> implements Runnable {

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = source.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private final Uri from;
    private final File to;

    UploadTask(Uri from, File to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public void run() {
        try {
            to.getParentFile().mkdirs();
            long bytes = 0;
            try (InputStream in = "file".equals(from.getScheme()) ? new FileInputStream(from.getPath())
                    : ActivityThread.currentApplication().getContentResolver().openInputStream(from);
                 OutputStream out = new FileOutputStream(to)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    bytes += n;
                }
            }
            TaskSnapshot snapshot = new TaskSnapshot(bytes, bytes);
            // Progress listeners are told once, with the full count and only after the copy ends,
            // whereas Firebase reports progress repeatedly while bytes are sent; a failed copy
            // tells them nothing, and listeners added after run are never called.
            for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                listener.onProgress(snapshot);
            }
            source.setResult(snapshot);
        } catch (Exception e) {
            source.setException(e);
        }
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    /** What an upload reports: bytes sent so far out of the whole. */
    public class TaskSnapshot {

        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    // The Task itself is the completion source's task.

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        // No method here cancels the task, so this stays false, unlike Firebase's UploadTask,
        // which can be cancelled.
        return task.isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X {
        return task.getResult(type);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }
}
