/*
 * Builds a new calling client on each call, tied to the application context rather than the given
 * one, using the current signed-in uid as its user id.
 */
package app.store;

import android.content.Context;

import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;

public class SinchClientFactory {
    public static SinchClient createSinchClient(Context context) {
        return Sinch.getSinchClientBuilder().context(context.getApplicationContext())
                .userId(FirebaseUsers.currentUid())
                .applicationKey("YOUR_SINCH_APPLICATION_KEY")
                .environmentHost("clientapi.sinch.com")
                .build();
    }
}
