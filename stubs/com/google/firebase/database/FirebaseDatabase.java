/*
 * A small in-memory stand-in for Firebase Realtime Database's FirebaseDatabase, for running the
 * app without Google's servers. It holds the one JSON-like tree that all references share, and
 * the value listeners attached to it.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    // In ASCII order, so that push keys sort as they were made.
    private static final String PUSH_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    static final Gson GSON = new Gson();
    private static FirebaseDatabase instance;

    /**
     * The tree: maps of String keys, with String, Long, Double and Boolean leaves; lists are kept
     * as maps keyed "0", "1", ... and nothing empty or null is stored. A stored node is never
     * changed: a write copies the maps on its path, so a snapshot can keep the node it was given.
     */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;
    private int pushCount;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    /**
     * Stores each value (already in tree form; null removes) at its path, then posts a fresh
     * snapshot to every listener whose data is no longer what it was last given.
     */
    synchronized void write(Map<List<String>, Object> changes) {
        for (Map.Entry<List<String>, Object> change : changes.entrySet()) {
            root = with(root, change.getKey(), 0, change.getValue());
        }
        for (Registration r : registrations) {
            Object now = at(root, r.query.path);
            if (!Objects.equals(now, r.last)) {
                r.last = now;
                deliver(r, now);
            }
        }
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, once, at(root, query.path));
        registrations.add(r);
        deliver(r, r.last);
    }

    synchronized void unlisten(Query query, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.path.equals(query.path));
    }

    /**
     * Twelve characters: the time in milliseconds, then a counter for keys made in the same
     * millisecond.
     */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            pushCount = 0;
        } else {
            pushCount++;
        }
        return base62(lastPushTime, 8) + base62(pushCount, 4);
    }

    private void deliver(Registration r, Object node) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!registrations.contains(r)) {
                    return;
                }
                if (r.once) {
                    registrations.remove(r);
                }
            }
            String key = r.query.path.isEmpty() ? null : r.query.path.get(r.query.path.size() - 1);
            r.listener.onDataChange(new DataSnapshot(key, node, r.query.orderBy));
        });
    }

    /**
     * A write's task, completed on the main looper after the listener calls it caused.
     */
    static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(null));
        return source.getTask();
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    static List<String> concat(List<String> path, String more) {
        List<String> parts = new ArrayList<>(path);
        parts.addAll(split(more));
        return parts;
    }

    static Object at(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object with(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        String key = path.get(index);
        Object child = with(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * Any value the app writes (a POJO through its fields, a map, a list, a primitive), in tree form.
     */
    static Object toTree(Object value) {
        return toTree(GSON.toJsonTree(value));
    }

    private static Object toTree(JsonElement element) {
        if (element.isJsonObject() || element.isJsonArray()) {
            Map<String, Object> map = new HashMap<>();
            if (element.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                    putIfPresent(map, entry.getKey(), toTree(entry.getValue()));
                }
            } else {
                for (int i = 0; i < element.getAsJsonArray().size(); i++) {
                    putIfPresent(map, String.valueOf(i), toTree(element.getAsJsonArray().get(i)));
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (element.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        // Whole numbers are kept as Long and others as Double, so 3.0 reads back as 3.
        BigDecimal number = new BigDecimal(primitive.getAsNumber().toString());
        try {
            return number.longValueExact();
        } catch (ArithmeticException e) {
            return number.doubleValue();
        }
    }

    private static void putIfPresent(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * A stored node as the app reads it: new mutable maps, and lists where the keys are the
     * indexes 0, 1, ... with fewer than half missing.
     */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = (Map<String, Object>) node;
        boolean indexes = true;
        int max = -1;
        for (String key : map.keySet()) {
            Integer index = intKey(key);
            indexes &= index != null && index >= 0;
            max = index == null ? max : Math.max(max, index);
        }
        if (indexes && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toPlain(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> plain = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            plain.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return plain;
    }

    /**
     * The key as a number when it is written the way an int prints, else null. Such keys sort
     * first, by value.
     */
    static Integer intKey(String key) {
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int compareKeys(String a, String b) {
        Integer x = intKey(a);
        Integer y = intKey(b);
        if (x != null && y != null) {
            return Integer.compare(x, y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static String base62(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % 62));
            value /= 62;
        }
        return new String(chars);
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        Object last;

        Registration(Query query, ValueEventListener listener, boolean once, Object last) {
            this.query = query;
            this.listener = listener;
            this.once = once;
            this.last = last;
        }
    }
}
