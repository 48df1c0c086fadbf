// Stand-in for Cloud Firestore: keeps the added documents in memory, where a test can read them.
package com.google.firebase.firestore;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Every added document by its path ("collection/id"), with a copy of its data. */
    public final Map<String, Map<String, Object>> documents = Collections.synchronizedMap(new LinkedHashMap<>());

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
