package store;

import android.content.Context;

import com.google.firebase.storage.StorageReference;

import app.store.FirebaseUsers;

/**
 * The jobs' and services' entry to the signed-in user's id and remote writes; each call goes to
 * the FirebaseUsers method of the same name.
 */
public class IdGenerator {

    /**
     * A FirebaseUsers.SuccessCallback, so it can be handed on unchanged.
     */
    public interface SuccessCallback extends FirebaseUsers.SuccessCallback {
    }

    public static String currentUid() {
        return FirebaseUsers.currentUid();
    }

    public static void setUserInt(String key, String intKey, int value, SuccessCallback callback) {
        FirebaseUsers.setUserInt(key, intKey, value, callback);
    }

    public static void markUserFlag(String key, String flagKey, SuccessCallback callback) {
        FirebaseUsers.markUserFlag(key, flagKey, callback);
    }

    public static void setOnlineStatus() {
        FirebaseUsers.setOnlineStatus();
    }

    public static void setLastSeenTimestamp() {
        FirebaseUsers.setLastSeenTimestamp();
    }

    public static StorageReference storageRefForType(int type, String filePath) {
        return FirebaseUsers.storageRefForType(type, filePath);
    }

    public static void notifyGroupMembers(Context context, String key) {
        FirebaseUsers.notifyGroupMembers(context, key);
    }
}
