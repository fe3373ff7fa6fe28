// Stand-in for Cloud Functions for Firebase's com.google.firebase.functions.HttpsCallableReference. The one
// function this app calls, "getTime", answers the current time in milliseconds as a Long (the caller casts
// getData() to Long). Written from this app's callers.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call() {
        if ("getTime".equals(name)) {
            return Tasks.forResult(new HttpsCallableResult(System.currentTimeMillis()));
        }
        return Tasks.forException(new FirebaseException("NOT_FOUND: no callable function named " + name));
    }
}
