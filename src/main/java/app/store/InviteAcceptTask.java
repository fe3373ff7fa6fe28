package app.store;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Runs after the group-to-code write and writes code-to-group whatever the first write's result
 * was.
 */
class InviteAcceptTask implements OnCompleteListener<Void> {

    final String inviteCode;
    final String key;
    final GroupInvites.InviteCallback callback;

    InviteAcceptTask(String inviteCode, String key, GroupInvites.InviteCallback callback) {
        this.inviteCode = inviteCode;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void onComplete(Task<Void> task) {
        InviteAcceptListener listener = new InviteAcceptListener(this);
        FirebaseRefs.inviteCodes.child(inviteCode).setValue(key)
                .addOnCompleteListener(listener);
    }
}
