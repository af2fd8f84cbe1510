package com.google.firebase.firestore;

/**
 * Stand-in for a Cloud Firestore collection, which no registry here serves: it only names the
 * documents under it.
 */
public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        // Unlike Firestore, a null or empty path is not rejected.
        return new DocumentReference(firestore, path + "/" + documentPath);
    }
}
