package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database client: the whole database is one JSON-like tree held
 * in memory for the life of the process (no server). Nodes are maps ordered by key; leaves are
 * String, Boolean, Long (integral numbers) or Double. A node left empty vanishes, as in Firebase.
 * Calling removeValue() on the root reference clears the whole store.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Maps beans to and from plain maps by public getters, setters and fields, as Firebase does. */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.SETTER, Visibility.PUBLIC_ONLY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** The stored tree; null when the database is empty. */
    private static Object root;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The host of the URL is ignored; a path after it is the start path below the root. */
    public DatabaseReference getReferenceFromUrl(String url) {
        String path = URI.create(url).getPath();
        return new DatabaseReference(new ArrayList<String>()).child(path == null ? "" : path);
    }

    /** A copy of the value at the path, or null when nothing is stored there. */
    static synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return toTree(node);
    }

    /** Stores the value (already made by toTree) at the path; null deletes. */
    static synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, value);
    }

    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : newNode();
        String key = path.get(depth);
        Object child = put(map.get(key), path, depth + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * Turns a value into the stored form: beans and maps become nodes, a list becomes a node with the
     * children "0", "1", ..., null values and empty nodes are dropped. Always returns a fresh copy.
     */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            return number.doubleValue() == number.longValue() ? (Object) number.longValue() : (Object) number.doubleValue();
        }
        if (value instanceof List) {
            Map<String, Object> indexed = new TreeMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                indexed.put(String.valueOf(i), list.get(i));
            }
            return toTree(indexed);
        }
        if (value instanceof Map) {
            Map<String, Object> node = newNode();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null) {
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        return toTree(MAPPER.convertValue(value, Map.class));
    }

    /** A node whose children are ordered like Firebase keys: integer keys by value first, then the rest as text. */
    static Map<String, Object> newNode() {
        return new TreeMap<>((a, b) -> {
            boolean aIndex = isIndex(a);
            boolean bIndex = isIndex(b);
            if (aIndex && bIndex) {
                return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
            }
            return aIndex != bIndex ? (aIndex ? -1 : 1) : a.compareTo(b);
        });
    }

    static boolean isIndex(String key) {
        return key.matches("0|[1-9][0-9]{0,8}");
    }

    /** Runs later on the main looper, as the real client delivers its results. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
