package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore, which no registry here serves. Documents are kept in memory for
 * the life of the process, keyed by their path ("collection/document"), and nothing leaves the
 * machine.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        // No FirebaseApp needs to be initialized here, unlike Firestore, which throws without one.
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
