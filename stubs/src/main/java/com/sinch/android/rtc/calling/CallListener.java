// Stand-in for the Sinch SDK's com.sinch.android.rtc.calling.CallListener (not served).
package com.sinch.android.rtc.calling;

public interface CallListener {
    void onCallProgressing(Call call);

    void onCallEstablished(Call call);

    void onCallEnded(Call call);
}
