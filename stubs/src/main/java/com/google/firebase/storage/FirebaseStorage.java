// Stand-in for Firebase Storage's com.google.firebase.storage.FirebaseStorage: one in-process bucket whose
// objects are files under java.io.tmpdir. Written from this app's callers.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class FirebaseStorage {
    static final String BUCKET = "standin.appspot.com";
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    final File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage-standin/" + BUCKET);

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Reads back gs:// locations and the file: download URLs that StorageReference.getDownloadUrl gives. */
    public StorageReference getReferenceFromUrl(String url) {
        if (url.startsWith("gs://" + BUCKET)) {
            return getReference().child(url.substring(("gs://" + BUCKET).length()));
        }
        Uri uri = Uri.parse(url);
        String base = root.getAbsolutePath() + "/";
        if ("file".equals(uri.getScheme()) && uri.getPath() != null && uri.getPath().startsWith(base)) {
            return getReference().child(uri.getPath().substring(base.length()));
        }
        throw new IllegalArgumentException("The storage Uri could not be parsed: " + url);
    }
}
