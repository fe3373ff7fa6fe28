// Stand-in for Firebase Storage's com.google.firebase.storage.FirebaseStorage: one in-process bucket whose
// objects are files under java.io.tmpdir. Written from this app's callers.
package com.google.firebase.storage;

import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FirebaseStorage {
    static final String BUCKET = "standin.appspot.com";
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    final File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage-standin/" + BUCKET);

    /** The project's default profile photo (a plain grey picture) that the database's constants/ names. */
    private FirebaseStorage() {
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mPYiwMwDC0JAGMBjcFt7tvOAAAAAElFTkSuQmCC", Base64.DEFAULT);
        File photo = new File(root, "defaults/profile.png");
        if (photo.length() == png.length) return;
        try {
            photo.getParentFile().mkdirs();
            File part = File.createTempFile("profile", ".png", photo.getParentFile());
            Files.write(part.toPath(), png);
            Files.move(part.toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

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
