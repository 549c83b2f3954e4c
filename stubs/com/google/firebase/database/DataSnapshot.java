package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database DataSnapshot: a copy of one node of the in-memory
 * tree of {@link FirebaseDatabase}, taken when the read was asked for. getValue(Class) maps the node
 * to a bean the way Firebase does (public getters / setters and fields; isX() and getX() name the
 * property x; unknown properties are ignored).
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** The children, ordered by key; none for a leaf. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return key;
    }

    /** The value as the given class; null when nothing is stored here. */
    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.MAPPER.convertValue(toJava(value), valueType);
    }

    /** A node whose keys are all indexes (and not too sparse) reads back as a list, as in Firebase. */
    private static Object toJava(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        Map<String, Object> converted = new LinkedHashMap<>();
        boolean indexed = true;
        int maxIndex = 0;
        for (Map.Entry<?, ?> child : map.entrySet()) {
            String childKey = (String) child.getKey();
            converted.put(childKey, toJava(child.getValue()));
            if (FirebaseDatabase.isIndex(childKey)) {
                maxIndex = Math.max(maxIndex, Integer.parseInt(childKey));
            } else {
                indexed = false;
            }
        }
        if (!indexed || maxIndex >= 2 * map.size()) {
            return converted;
        }
        Object[] list = new Object[maxIndex + 1];
        for (Map.Entry<String, Object> child : converted.entrySet()) {
            list[Integer.parseInt(child.getKey())] = child.getValue();
        }
        return new ArrayList<>(Arrays.asList(list));
    }
}
