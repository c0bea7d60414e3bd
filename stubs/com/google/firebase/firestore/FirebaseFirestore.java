// Stand-in for Cloud Firestore (com.google.firebase.firestore.FirebaseFirestore, firebase-firestore),
// which no registry serves here. There is no cloud server on this host, so this is a small working
// in-process store: collections of documents kept in memory for the life of the process.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Collection path to its documents (document id to fields), in insertion order. */
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    private FirebaseFirestore() {
    }

    /**
     * No FirebaseApp needed; Firestore throws IllegalStateException without an initialized default
     * app.
     */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Paths go unchecked here, unlike Firestore, which rejects invalid ones.
     */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized Map<String, Map<String, Object>> documents(String collectionPath) {
        Map<String, Map<String, Object>> docs = collections.get(collectionPath);
        if (docs == null) {
            docs = new LinkedHashMap<>();
            collections.put(collectionPath, docs);
        }
        return docs;
    }
}
