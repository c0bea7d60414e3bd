// Stand-in for Cloud Firestore's DocumentReference (firebase-firestore), which no registry serves
// here: one document of the in-process store. Writes and reads happen at once and answer through
// already completed play-services-tasks Tasks.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Replaces the document's fields with a copy of the given map. */
    public Task<Void> set(Object data) {
        // Only maps here; Firestore also turns a plain Java object's public fields and getters
        // into fields.
        if (!(data instanceof Map)) {
            return Tasks.forException(new IllegalArgumentException("Only maps can be stored"));
        }
        Map<String, Object> fields = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
            fields.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        // Values are stored as given; Firestore would read an Integer back as a Long.
        synchronized (firestore) {
            firestore.documents(collectionPath).put(id, fields);
        }
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> fields;
        synchronized (firestore) {
            Map<String, Object> stored = firestore.documents(collectionPath).get(id);
            fields = stored == null ? null : new HashMap<>(stored);
        }
        return Tasks.forResult(new DocumentSnapshot(fields));
    }

    public Task<Void> delete() {
        synchronized (firestore) {
            firestore.documents(collectionPath).remove(id);
        }
        return Tasks.forResult(null);
    }
}
