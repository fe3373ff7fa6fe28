// Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseUser: a phone-number user whose
// uid is stable for its number. Written from this app's callers.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseUser {
    private final String phoneNumber;
    private final String uid;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.uid = UUID.nameUUIDFromBytes(("phone:" + phoneNumber).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 28);
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** Phone sign-in sets no display name, so this is null as in Firebase. */
    public String getDisplayName() {
        return null;
    }
}
