// Stand-in for Cloud Firestore's CollectionReference (firebase-firestore), which no registry serves
// here: a named collection of the in-process store of FirebaseFirestore.
package com.google.firebase.firestore;

import java.security.SecureRandom;

public class CollectionReference {
    private static final String AUTO_ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int AUTO_ID_LENGTH = 20;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** A reference with a new random id, made on the client; nothing is written. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder(AUTO_ID_LENGTH);
        for (int i = 0; i < AUTO_ID_LENGTH; i++) {
            id.append(AUTO_ID_CHARS.charAt(RANDOM.nextInt(AUTO_ID_CHARS.length())));
        }
        return document(id.toString());
    }

    public DocumentReference document(String documentPath) {
        // Any string is taken here; Firestore's document(String) throws on a null or empty path.
        return new DocumentReference(firestore, path, documentPath);
    }
}
