// Stand-in for the Sinch SDK's com.sinch.android.rtc.calling.Call (not served).
package com.sinch.android.rtc.calling;

public interface Call {
    String getCallId();

    String getRemoteUserId();

    CallState getState();

    CallDetails getDetails();

    boolean isVideoOffered();

    void addCallListener(CallListener listener);

    void hangup();
}
