/*
 * Keeps invite codes for a group as a two-way mapping in the database. groupInviteCodes/<group
 * key> holds the code, inviteCodes/<code> holds the group key, and the code is also cached through
 * DataManager.setGroupValue. resolveInvite reuses a stored code, or falls through to createInvite
 * when there is none. createInvite makes a new push ID and looks up the current code. If one
 * exists, JoinTaskListener runs after its reverse entry is removed. Then InviteAcceptTask and
 * InviteAcceptListener write group-to-code and code-to-group, in that order. Each step runs only
 * after the previous write succeeded, and any failure ends in onInviteFailed.
 */
package app.store;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obrador.masolo.R;
import com.obrador.masolo.utils.MyApp;
import store.DataManager;

public class GroupInvites {

    public interface LookupCallback {
        void onLookup(String inviteCode);
        void onLookupFailed();
    }

    public interface InviteCallback {
        void onInviteReady(String inviteCode);
        void onInviteFailed();
    }

    public interface InviteCodeCallback {
        void onCodeMissing();
        void onCodeFound(String inviteCode);
    }

    private static String generateInviteCode(String key) {
        // push() makes a unique, time-ordered ID on the client without writing anything. Only the
        // key is kept, and it becomes the code.
        return FirebaseRefs.inviteCodes.child(key).push().getKey();
    }

    private static void lookupInvite(final String key, final LookupCallback callback) {
        FirebaseRefs.groupInviteCodes.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null) callback.onLookupFailed();
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing mapping is a normal result and is passed on as a null code. Only a
                // cancelled read goes to onLookupFailed.
                if (dataSnapshot.getValue() == null) {
                    if (callback != null) callback.onLookup(null);
                    return;
                }
                String inviteCode = dataSnapshot.getValue(String.class);
                if (callback != null) callback.onLookup(inviteCode);
            }
        });
    }

    static void saveInviteCode(String key, String inviteCode) {
        DataManager.getInstance().setGroupValue(key, inviteCode);
    }

    public static void resolveInvite(final String key, final LookupCallback callback) {
        lookupInvite(key, new LookupCallback() {
            @Override
            public void onLookup(String inviteCode) {
                if (inviteCode == null) {
                    createInvite(key, new InviteCallback() {
                        @Override
                        public void onInviteReady(String code) {
                            if (callback != null) callback.onLookup(code);
                        }

                        @Override
                        public void onInviteFailed() {
                            if (callback != null) callback.onLookupFailed();
                        }
                    });
                } else {
                    // An existing code is cached locally and returned without touching the
                    // database again.
                    saveInviteCode(key, inviteCode);
                    if (callback != null) callback.onLookup(inviteCode);
                }
            }

            @Override
            public void onLookupFailed() {
                if (callback != null) callback.onLookupFailed();
            }
        });
    }

    public static String buildInviteLink(String inviteCode) {
        return "http://" + MyApp.getContext().getString(R.string.group_invite_host) + "/" + inviteCode;
    }

    static void linkInviteCode(final String key, String inviteCode, final InviteCallback callback) {
        // Only the group-to-code write happens here. InviteAcceptTask adds the reverse entry once
        // this write succeeds.
        FirebaseRefs.groupInviteCodes.child(key).setValue(inviteCode).addOnCompleteListener(new InviteAcceptTask(inviteCode, key, callback));
    }

    public static void createInvite(final String key, final InviteCallback callback) {
        final String inviteCode = generateInviteCode(key);
        lookupInvite(key, new InviteLookupHandler(key, inviteCode, callback));
    }

    public static void findGroupByCode(String key, final InviteCodeCallback callback) {
        FirebaseRefs.inviteCodes.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {
                    callback.onCodeMissing();
                    return;
                }
                // A non-string value, such as a map, is treated as missing. The string found here
                // is the value InviteAcceptTask writes, which is the group key.
                String inviteCode = dataSnapshot.getValue() instanceof String ? (String) dataSnapshot.getValue() : null;
                if (inviteCode == null) {
                    callback.onCodeMissing();
                    return;
                }
                callback.onCodeFound(inviteCode);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onCodeMissing();
            }
        });
    }
}
