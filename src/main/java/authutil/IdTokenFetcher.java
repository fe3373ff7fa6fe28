/*
 * Returns an already-completed Task. It fails with ERROR_USER_NOT_FOUND unless the user exists and
 * its phone number equals id, and otherwise succeeds with the user's uid.
 */
package authutil;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;

/**
 * The account token of the signed-in user whose phone number is the given id.
 */
public final class IdTokenFetcher {
    private IdTokenFetcher() {
    }

    public static Task<String> fetch(FirebaseAuth auth, FirebaseUser user, String id) {
        // Plain string equality, so id must be formatted exactly like the stored number.
        if (user == null || user.getPhoneNumber() == null || !user.getPhoneNumber().equals(id)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "No signed-in account for " + id));
        }
        return Tasks.forResult(user.getUid());
    }
}
