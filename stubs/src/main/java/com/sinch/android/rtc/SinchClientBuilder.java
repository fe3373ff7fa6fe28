// Stand-in for the Sinch SDK's com.sinch.android.rtc.SinchClientBuilder (not served).
package com.sinch.android.rtc;

import android.content.Context;

public interface SinchClientBuilder {
    SinchClientBuilder context(Context context);

    SinchClientBuilder userId(String userId);

    SinchClientBuilder applicationKey(String applicationKey);

    SinchClientBuilder environmentHost(String environmentHost);

    SinchClient build();
}
