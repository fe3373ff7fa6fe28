// Stand-in for the Sinch SDK's com.sinch.android.rtc.calling.CallState (not served).
package com.sinch.android.rtc.calling;

public enum CallState {
    INITIATING, PROGRESSING, ESTABLISHED, ENDED
}
