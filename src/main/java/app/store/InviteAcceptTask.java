package app.store;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Runs after the group-to-code write and writes code-to-group only when the first write
 * succeeded; otherwise the failed result is passed on to the listener.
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
        if (!task.isSuccessful()) {
            listener.onComplete(task);
            return;
        }
        FirebaseRefs.inviteCodes.child(inviteCode).setValue(key)
                .addOnCompleteListener(listener);
    }
}
