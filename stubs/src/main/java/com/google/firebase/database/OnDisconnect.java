// Stand-in for Firebase Realtime Database's com.google.firebase.database.OnDisconnect: writes recorded
// now and applied when the connection is lost (FirebaseDatabase.goOffline()). Written from this app's callers.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    private final Repo repo;
    private final String path;

    OnDisconnect(Repo repo, String path) {
        this.repo = repo;
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        repo.addOnDisconnect(path, value);
        return Tasks.forResult(null);
    }
}
