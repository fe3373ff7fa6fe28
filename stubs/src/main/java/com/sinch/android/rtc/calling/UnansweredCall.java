// Part of the Sinch stand-in (no Sinch class of this name): the call the stand-in CallClient places.
// There is no Sinch cloud, so it rings nobody: on the main looper it reports onCallProgressing, then
// onCallEnded with NO_ANSWER; hangup() before that ends it with HUNG_UP.
package com.sinch.android.rtc.calling;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class UnansweredCall implements Call, CallDetails {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<CallListener> listeners = new ArrayList<>();
    private final String callId = UUID.randomUUID().toString();
    private final String remoteUserId;
    private final boolean video;
    private CallState state = CallState.INITIATING;
    private CallEndCause endCause = CallEndCause.NONE;

    public UnansweredCall(String remoteUserId, boolean video) {
        this.remoteUserId = remoteUserId;
        this.video = video;
        // onCallEstablished is never called: the call goes from PROGRESSING straight to ENDED one
        // main-looper turn later, whereas the Sinch SDK reports each state as its service reports
        // it.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (state != CallState.INITIATING) {
                    return;
                }
                state = CallState.PROGRESSING;
                for (CallListener listener : new ArrayList<>(listeners)) {
                    listener.onCallProgressing(UnansweredCall.this);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        end(CallEndCause.NO_ANSWER);
                    }
                });
            }
        });
    }

    private void end(CallEndCause cause) {
        if (state == CallState.ENDED) {
            return;
        }
        state = CallState.ENDED;
        endCause = cause;
        for (CallListener listener : new ArrayList<>(listeners)) {
            listener.onCallEnded(this);
        }
    }

    @Override
    public String getCallId() {
        return callId;
    }

    @Override
    public String getRemoteUserId() {
        return remoteUserId;
    }

    @Override
    public CallState getState() {
        return state;
    }

    @Override
    public CallDetails getDetails() {
        return this;
    }

    @Override
    public boolean isVideoOffered() {
        return video;
    }

    @Override
    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }

    @Override
    public void hangup() {
        end(CallEndCause.HUNG_UP);
    }

    @Override
    public CallEndCause getEndCause() {
        return endCause;
    }

    @Override
    public int getDuration() {
        return 0;
    }
}
