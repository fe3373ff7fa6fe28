// Stand-in for the Sinch SDK's com.sinch.android.rtc.calling.CallEndCause (not served).
package com.sinch.android.rtc.calling;

public enum CallEndCause {
    NONE, DENIED, NO_ANSWER, FAILURE, HUNG_UP, CANCELED, TIMEOUT
}
