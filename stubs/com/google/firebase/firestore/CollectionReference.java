// Stand-in for Cloud Firestore's CollectionReference: adds documents to the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** Stores a copy of the map under a new random id; the returned task has already succeeded. */
    @SuppressWarnings("unchecked")
    public Task<DocumentReference> add(Object data) {
        DocumentReference document = new DocumentReference(
                path + "/" + UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        firestore.documents.put(document.getPath(), new LinkedHashMap<>((Map<String, Object>) data));
        return Tasks.forResult(document);
    }
}
