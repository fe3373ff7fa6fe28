// Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseAuth: an in-process phone sign-in,
// not a real auth service. The signed-in user lives as long as the process. Written from this app's callers.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();

    /** Told on the main looper after each sign-in. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Null until signInWithCredential succeeds. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Succeeds only for a phone credential whose code is the one issued for its verification id. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String phone = credential instanceof PhoneAuthCredential ? ((PhoneAuthCredential) credential).verify() : null;
        if (phone == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        FirebaseUser user = new FirebaseUser(phone);
        currentUser = user;
        // The server keeps every user's number in its phone index (uidsByPhone/<phone> = uid), which
        // contact sync reads; the phone sign-in creates the user.
        FirebaseDatabase.getInstance().getReference("uidsByPhone").child(phone).setValue(user.getUid());
        authStateChanged();
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void authStateChanged() {
        for (AuthStateListener listener : listeners) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
        }
    }
}
