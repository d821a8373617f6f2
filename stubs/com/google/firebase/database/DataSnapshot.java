/*
 * A small in-memory stand-in for Firebase Realtime Database's DataSnapshot, for running the app
 * without Google's servers: the data at one place of the in-memory tree, as it was when taken.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object node;
    private final String orderBy;

    DataSnapshot(String key, Object node, String orderBy) {
        this.key = key;
        this.node = node;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    /**
     * Maps, lists, String, Long, Double or Boolean; null when there is no data.
     */
    public Object getValue() {
        return FirebaseDatabase.toPlain(node);
    }

    /**
     * The value mapped onto the class through Gson (a POJO by its field names). A number asked as
     * Integer, Long or Double is converted.
     */
    public <T> T getValue(Class<T> valueType) {
        Object value = getValue();
        if (value instanceof Number) {
            Number number = (Number) value;
            if (valueType == Integer.class) {
                return valueType.cast(number.intValue());
            }
            if (valueType == Long.class) {
                return valueType.cast(number.longValue());
            }
            if (valueType == Double.class) {
                return valueType.cast(number.doubleValue());
            }
        }
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(value), valueType);
    }

    public DataSnapshot child(String path) {
        List<String> parts = FirebaseDatabase.split(path);
        return new DataSnapshot(parts.get(parts.size() - 1), FirebaseDatabase.at(node, parts), null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    /**
     * Ordered by key, or by the value of the child named in orderByChild and then by key.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue(), null));
            }
        }
        List<String> by = orderBy == null ? null : FirebaseDatabase.split(orderBy);
        Collections.sort(children, (a, b) -> {
            if (by != null) {
                int order = compareValues(FirebaseDatabase.at(a.node, by), FirebaseDatabase.at(b.node, by));
                if (order != 0) {
                    return order;
                }
            }
            return FirebaseDatabase.compareKeys(a.key, b.key);
        });
        return children;
    }

    /**
     * Missing values first, then false, true, numbers, strings, and maps last.
     */
    private static int compareValues(Object a, Object b) {
        int order = Integer.compare(rank(a), rank(b));
        if (order != 0) {
            return order;
        }
        if (a instanceof Long && b instanceof Long) {
            return Long.compare((Long) a, (Long) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }
}
