// Stand-in for the Sinch SDK's com.sinch.android.rtc.SinchClient (not served): starts locally, no Sinch cloud.
package com.sinch.android.rtc;

import com.sinch.android.rtc.calling.CallClient;

public interface SinchClient {
    void start();

    boolean isStarted();

    void terminate();

    String getLocalUserId();

    CallClient getCallClient();
}
