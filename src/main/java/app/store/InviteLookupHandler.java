package app.store;

/**
 * On lookup, links the new code directly, or first deletes the old reverse entry and then links
 * it.
 */
class InviteLookupHandler implements GroupInvites.LookupCallback {
    final String key;
    final String inviteCode;
    final GroupInvites.InviteCallback callback;

    InviteLookupHandler(String key, String inviteCode, GroupInvites.InviteCallback callback) {
        this.key = key;
        this.inviteCode = inviteCode;
        this.callback = callback;
    }

    @Override
    public void onLookup(String inviteCode) {
        if (inviteCode == null) {
            GroupInvites.linkInviteCode(key, this.inviteCode, callback);
        } else {
            // Drop the old code before storing the new one
            FirebaseRefs.inviteCodes.child(inviteCode).removeValue().addOnCompleteListener(new JoinTaskListener(this));
        }
    }

    /**
     * A failed lookup ends the chain and reports the failure.
     */
    @Override
    public void onLookupFailed() {
        if (callback != null) callback.onInviteFailed();
    }
}
