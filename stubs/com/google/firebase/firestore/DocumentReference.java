// Stand-in for Cloud Firestore's DocumentReference: the path of a stored document.
package com.google.firebase.firestore;

public final class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }
}
