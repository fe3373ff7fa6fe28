/*
 * Runs after the old code's inviteCodes entry has been removed. On success it goes on to link the
 * new code. On failure it stops and reports onInviteFailed, and the group-to-code mapping stays
 * unchanged.
 */
package app.store;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class JoinTaskListener implements OnCompleteListener<Void> {
    final InviteLookupHandler handler;

    JoinTaskListener(InviteLookupHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            GroupInvites.linkInviteCode(handler.key, handler.inviteCode, handler.callback);
        } else {
            if (handler.callback != null) handler.callback.onInviteFailed();
        }
    }
}
