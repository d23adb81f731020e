// Replacement for the Firebase Realtime Database's reference to one path of the tree (see
// FirebaseDatabase). Writes copy the nodes along their path, so a snapshot that was handed out
// never changes. Reads arrive on the main thread after the call returns, as the server's do.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    private static long lastPushKey;

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String key) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(key);
        return new DatabaseReference(database, childPath);
    }

    /** A child under a new key: unique, and each key sorts after the ones made before it. */
    public DatabaseReference push() {
        // Keys here are numeric strings; Firebase push keys are 20-character ids.
        lastPushKey = Math.max(System.currentTimeMillis() * 1000, lastPushKey + 1);
        return child(Long.toString(lastPushKey));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces what is stored here; null removes it, and so removes the parents it leaves empty. */
    public void setValue(Object value) {
        // Returns nothing here; Firebase's setValue returns a Task.
        database.root = with(database.root, 0, value);
    }

    /** Merges: each key is set as by setValue, and the other children stay. */
    public void updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            // A key containing "/" becomes one literal child here; Firebase reads it as a path.
            child(entry.getKey()).setValue(entry.getValue());
        }
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object node = database.root;
                for (String key : path) {
                    node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
                }
                listener.onDataChange(new DataSnapshot(getKey(), node));
            }
        });
    }

    /** A copy of node with value at path[depth..]; null where nothing is left. */
    private Object with(Object node, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        String key = path.get(depth);
        Object child = with(copy.get(key), depth + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }
}
