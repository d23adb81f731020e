// Replacement for the Firebase Realtime Database's snapshot of one path (see DatabaseReference).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** A Map for a node, the stored value for a leaf, null where nothing is stored. */
    public Object getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String childKey) {
        // A key containing "/" is one literal key here; Firebase's child reads it as a relative
        // path.
        return new DataSnapshot(childKey, value instanceof Map ? ((Map<?, ?>) value).get(childKey) : null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object childKey : ((Map<?, ?>) value).keySet()) {
                children.add(child((String) childKey));
            }
        }
        return children;
    }
}
