package store;

import com.google.firebase.messaging.FirebaseMessaging;

import app.store.FirebaseRefs;
import app.store.FirebaseUsers;
import app.store.UserSession;

/**
 * Saves this device's push token under the signed-in user (notificationTokens/&lt;uid&gt;), so
 * messages sent to the user reach this device; the session records it as saved.
 */
public class TokenUploader {

    public interface TokenSavedCallback {
        void onTokenSaved(boolean success);
    }

    private final TokenSavedCallback callback;

    public TokenUploader(TokenSavedCallback callback) {
        this.callback = callback;
    }

    /** A null token means the current one, asked of the messaging service first. */
    public void saveToken(String token) {
        if (token == null) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) saveToken(task.getResult());
                else callback.onTokenSaved(false);
            });
            return;
        }
        FirebaseRefs.notificationTokens.child(FirebaseUsers.currentUid()).setValue(token)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) UserSession.setTokenSaved(true);
                    callback.onTokenSaved(task.isSuccessful());
                });
    }
}
