// Stand-in for the Sinch SDK's com.sinch.android.rtc.calling.CallClient (not served): calls reach nobody.
package com.sinch.android.rtc.calling;

public interface CallClient {
    Call callUser(String remoteUserId);

    Call callUserVideo(String remoteUserId);
}
