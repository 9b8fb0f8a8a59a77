// Stand-in for Firebase's realtime database: a small working replacement. The server that all
// devices share is one tree held in this process (static, in memory): nested maps of child name to
// value (String, Long, Double, Boolean or a Map of children). Writes resolve ServerValue
// placeholders with the server's time and tell the child listeners of the new children in their
// range; listeners are called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Only onChildAdded is ever posted here: a child that is changed, removed or moved under a
 * followed query raises nothing, where the library would call onChildChanged, onChildRemoved or
 * onChildMoved, and no listener is ever given onCancelled. ServerValue.TIMESTAMP takes this
 * process's clock at the moment the write is applied, where the library has the server put in its
 * own time.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Object LOCK = new Object();
    private static final Map<String, Object> root = new TreeMap<>();
    private static final List<Map.Entry<Query, ChildEventListener>> childListeners = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return new DatabaseReference(segments);
    }

    static void write(List<String> path, Object value) {
        synchronized (LOCK) {
            List<Set<String>> before = new ArrayList<>();
            for (Map.Entry<Query, ChildEventListener> registration : childListeners) {
                before.add(new HashSet<>(registration.getKey().select(read(registration.getKey().path)).keySet()));
            }
            put(path, resolveServerValues(value, System.currentTimeMillis()));
            for (int i = 0; i < childListeners.size(); i++) {
                Query query = childListeners.get(i).getKey();
                ChildEventListener listener = childListeners.get(i).getValue();
                String previous = null;
                for (Map.Entry<String, Object> child : query.select(read(query.path)).entrySet()) {
                    if (!before.get(i).contains(child.getKey())) {
                        postChildAdded(listener, new DataSnapshot(child.getKey(), child.getValue()), previous);
                    }
                    previous = child.getKey();
                }
            }
        }
    }

    /**
     * The listener hears now of every child already in the query's range, then of each new one.
     */
    static void addChildEventListener(Query query, ChildEventListener listener) {
        synchronized (LOCK) {
            childListeners.add(new AbstractMap.SimpleEntry<>(query, listener));
            String previous = null;
            for (Map.Entry<String, Object> child : query.select(read(query.path)).entrySet()) {
                postChildAdded(listener, new DataSnapshot(child.getKey(), child.getValue()), previous);
                previous = child.getKey();
            }
        }
    }

    static void removeChildEventListener(List<String> path, ChildEventListener listener) {
        synchronized (LOCK) {
            for (int i = childListeners.size() - 1; i >= 0; i--) {
                if (childListeners.get(i).getKey().path.equals(path) && childListeners.get(i).getValue() == listener) {
                    childListeners.remove(i);
                }
            }
        }
    }

    static void addListenerForSingleValueEvent(Query query, final ValueEventListener listener) {
        final DataSnapshot snapshot;
        synchronized (LOCK) {
            Object value = read(query.path);
            snapshot = new DataSnapshot(query.path.isEmpty() ? null : query.path.get(query.path.size() - 1),
                    value instanceof Map ? query.select(value) : value);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /**
     * A copy of the value at the path, or null when there is none.
     */
    private static Object read(List<String> path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    private static void put(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        Map<String, Object> node = root;
        List<Map<String, Object>> parents = new ArrayList<>();
        for (String segment : path.subList(0, path.size() - 1)) {
            parents.add(node);
            Object child = node.get(segment);
            if (!(child instanceof Map)) {
                child = new TreeMap<String, Object>();
                node.put(segment, child);
            }
            node = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            node.remove(last);
            // Emptied parents go too, as the server keeps no empty nodes.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        } else {
            node.put(last, value);
        }
    }

    private static Object resolveServerValues(Object value, long serverTime) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<?, ?> map = (Map<?, ?>) value;
        if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
            return serverTime;
        }
        Map<String, Object> resolved = new TreeMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            resolved.put((String) entry.getKey(), resolveServerValues(entry.getValue(), serverTime));
        }
        return resolved;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    private static void postChildAdded(final ChildEventListener listener, final DataSnapshot snapshot,
                                       final String previousChildName) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onChildAdded(snapshot, previousChildName);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
