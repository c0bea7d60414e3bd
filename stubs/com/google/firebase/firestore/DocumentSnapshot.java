// Stand-in for Cloud Firestore's DocumentSnapshot (firebase-firestore), which no registry serves
// here: the fields of one document of the in-process store as they were when it was read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    /** The document's fields, or null when it does not exist. */
    public Map<String, Object> getData() {
        return data;
    }

    public String getString(String field) {
        Object value = data == null ? null : data.get(field);
        return value == null ? null : value.toString();
    }
}
