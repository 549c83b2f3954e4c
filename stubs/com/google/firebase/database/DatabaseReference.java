package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database DatabaseReference: a path in the in-memory tree of
 * {@link FirebaseDatabase}. Writes are applied at once (a following read sees them); the returned
 * Task completes later on the main looper. e(pathString) is child(pathString) under the shrunk
 * name its callers use.
 */
public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long pushCount;

    DatabaseReference(List<String> path) {
        super(path, null, false, null);
    }

    /** A path below this one; it may hold several segments separated by "/". */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(childPath);
    }

    public DatabaseReference e(String pathString) {
        return child(pathString);
    }

    /** A new child with a unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        long time = System.currentTimeMillis();
        long count;
        synchronized (DatabaseReference.class) {
            count = pushCount++;
        }
        return child(encode(time, 8) + encode(count, 12));
    }

    /** The last path segment; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces the value here; null deletes it. */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, FirebaseDatabase.toTree(value));
        return completed();
    }

    /** Sets each child path named by a key; a null value deletes that child. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        synchronized (FirebaseDatabase.class) {
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                FirebaseDatabase.write(child(entry.getKey()).path, FirebaseDatabase.toTree(entry.getValue()));
            }
        }
        return completed();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    private static Task<Void> completed() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseDatabase.post(() -> source.setResult(null));
        return source.getTask();
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value & 63));
            value >>>= 6;
        }
        return new String(chars);
    }
}
