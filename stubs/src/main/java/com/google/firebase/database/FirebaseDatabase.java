// Stand-in for Firebase Realtime Database's com.google.firebase.database.FirebaseDatabase: one
// in-process database for all callers; goOffline/goOnline simulate losing and regaining the connection
// (.info/connected and onDisconnect writes). Written from this app's callers.
package com.google.firebase.database;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FirebaseDatabase {
    static final String URL = "https://standin-default-rtdb.firebaseio.com";
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final Repo repo = Repo.INSTANCE;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(repo, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(repo, Repo.join("", path));
    }

    public DatabaseReference getReferenceFromUrl(String url) {
        if (!url.startsWith(URL)) {
            throw new DatabaseException("Invalid URL (" + url + ") passed to getReference(). URL is in a different domain");
        }
        StringBuilder path = new StringBuilder();
        try {
            for (String s : Repo.segments(url.substring(URL.length()))) {
                path.append(path.length() == 0 ? "" : "/").append(URLDecoder.decode(s, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return new DatabaseReference(repo, path.toString());
    }

    /** Applies the recorded onDisconnect writes and makes .info/connected false. */
    public void goOffline() {
        repo.setConnected(false);
    }

    public void goOnline() {
        repo.setConnected(true);
    }
}
