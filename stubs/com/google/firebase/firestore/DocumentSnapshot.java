// Stand-in for Cloud Firestore's DocumentSnapshot (firebase-firestore), which no registry serves
// here: the fields of one document of the in-process store as they were when it was read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getString(String field) {
        Object value = data == null ? null : data.get(field);
        // Non-strings go through toString here; Firestore throws instead.
        return value == null ? null : value.toString();
    }
}
