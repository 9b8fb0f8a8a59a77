// Stand-in for Firebase's realtime database Query: the children under a path, ordered by one
// child's value (orderByChild) from a start value on (startAt), read once or followed for new
// children. Values order as the server orders them: null, false, true, numbers, strings, maps;
// equal values by key.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final List<String> path;
    private final String orderByChild;
    private final Double startAt;

    Query(List<String> path, String orderByChild, Double startAt) {
        this.path = path;
        this.orderByChild = orderByChild;
        this.startAt = startAt;
    }

    public Query orderByChild(String childKey) {
        return new Query(path, childKey, startAt);
    }

    public Query startAt(double value) {
        return new Query(path, orderByChild, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.addListenerForSingleValueEvent(this, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.addChildEventListener(this, listener);
        return listener;
    }

    /**
     * The listener hears no more from this path, under whatever query it was added.
     */
    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.removeChildEventListener(path, listener);
    }

    /**
     * The children of value that are in range, in the query's order.
     */
    Map<String, Object> select(Object value) {
        Map<String, Object> selected = new LinkedHashMap<>();
        if (!(value instanceof Map)) {
            return selected;
        }
        @SuppressWarnings("unchecked")
        final Map<String, Object> children = (Map<String, Object>) value;
        List<String> keys = new ArrayList<>(children.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int byValue = compareValues(orderValue(children.get(a)), orderValue(children.get(b)));
                return byValue != 0 ? byValue : a.compareTo(b);
            }
        });
        for (String key : keys) {
            if (startAt == null || compareValues(orderValue(children.get(key)), startAt) >= 0) {
                selected.put(key, children.get(key));
            }
        }
        return selected;
    }

    private Object orderValue(Object child) {
        if (orderByChild == null) {
            return null;
        }
        return child instanceof Map ? ((Map<?, ?>) child).get(orderByChild) : null;
    }

    private static int compareValues(Object a, Object b) {
        int byRank = Integer.compare(rank(a), rank(b));
        if (byRank != 0) {
            return byRank;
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
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }
}
