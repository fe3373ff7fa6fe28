// Stand-in for the Sinch SDK's com.sinch.android.rtc.calling.CallDetails (not served).
package com.sinch.android.rtc.calling;

public interface CallDetails {
    CallEndCause getEndCause();

    /** Seconds the call was established (always 0 here). */
    int getDuration();
}
