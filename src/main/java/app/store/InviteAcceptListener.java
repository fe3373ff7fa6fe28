/*
 * Final step of creating an invite, run after the code-to-group write. On success it caches the
 * code locally and reports it through onInviteReady. A failure from either of the two writes
 * reports onInviteFailed.
 */
package app.store;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class InviteAcceptListener implements OnCompleteListener<Void> {
    final InviteAcceptTask handler;

    InviteAcceptListener(InviteAcceptTask handler) {
        this.handler = handler;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            GroupInvites.saveInviteCode(handler.key, handler.inviteCode);
            handler.callback.onInviteReady(handler.inviteCode);
        } else {
            handler.callback.onInviteFailed();
        }
    }
}
