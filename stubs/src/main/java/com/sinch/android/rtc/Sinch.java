// Stand-in for the Sinch SDK's com.sinch.android.rtc.Sinch (not served; native code plus Sinch's cloud):
// the builder makes a client that starts locally; its calls reach nobody and end unanswered.
package com.sinch.android.rtc;

import android.content.Context;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.UnansweredCall;

public final class Sinch {

    private Sinch() {
    }

    public static SinchClientBuilder getSinchClientBuilder() {
        // context, applicationKey and environmentHost ignore their arguments in this stub, while
        // the Sinch SDK uses the context and needs the application key and host to reach Sinch's
        // service.
        return new SinchClientBuilder() {
            private String userId;

            @Override
            public SinchClientBuilder context(Context context) {
                return this;
            }

            @Override
            public SinchClientBuilder userId(String userId) {
                this.userId = userId;
                return this;
            }

            @Override
            public SinchClientBuilder applicationKey(String applicationKey) {
                return this;
            }

            @Override
            public SinchClientBuilder environmentHost(String environmentHost) {
                return this;
            }

            @Override
            public SinchClient build() {
                return new LocalClient(userId);
            }
        };
    }

    private static final class LocalClient implements SinchClient, CallClient {
        private final String userId;
        private boolean started;

        LocalClient(String userId) {
            this.userId = userId;
        }

        @Override
        public void start() {
            // Here started turns true at once with no login, whereas the Sinch SDK starts
            // asynchronously and reports the outcome to a client listener.
            started = true;
        }

        @Override
        public boolean isStarted() {
            return started;
        }

        @Override
        public void terminate() {
            started = false;
        }

        @Override
        public String getLocalUserId() {
            return userId;
        }

        @Override
        public CallClient getCallClient() {
            return this;
        }

        @Override
        public Call callUser(String remoteUserId) {
            return new UnansweredCall(remoteUserId, false);
        }

        @Override
        public Call callUserVideo(String remoteUserId) {
            return new UnansweredCall(remoteUserId, true);
        }
    }
}
