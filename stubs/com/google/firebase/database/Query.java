package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the Firebase Realtime Database Query: a path in the in-memory tree of
 * {@link FirebaseDatabase}, optionally filtered to the children whose child {@code orderByChild} key
 * equals the {@code equalTo} value (children stay ordered by key).
 */
public class Query {
    final List<String> path;
    private final String orderBy;
    private final boolean filtered;
    private final Object equalTo;

    Query(List<String> path, String orderBy, boolean filtered, Object equalTo) {
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String key) {
        return new Query(path, key, false, null);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, true, value);
    }

    public Query equalTo(boolean value) {
        return new Query(path, orderBy, true, value);
    }

    /** Takes the snapshot now and hands it to the listener later on the main looper. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), filter(FirebaseDatabase.read(path)));
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    private Object filter(Object value) {
        if (orderBy == null || !filtered || !(value instanceof Map)) {
            return value;
        }
        Map<String, Object> matches = FirebaseDatabase.newNode();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
            Object field = child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderBy) : null;
            if (Objects.equals(field, equalTo)) {
                matches.put((String) child.getKey(), child.getValue());
            }
        }
        return matches.isEmpty() ? null : matches;
    }
}
