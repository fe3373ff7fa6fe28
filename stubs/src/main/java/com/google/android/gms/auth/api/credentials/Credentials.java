// Stand-in for Play-services auth's com.google.android.gms.auth.api.credentials.Credentials (not served).
package com.google.android.gms.auth.api.credentials;

import android.content.Context;

public final class Credentials {

    private Credentials() {
    }

    public static CredentialsClient getClient(Context context) {
        return new CredentialsClient(context);
    }
}
