// Stand-in for OmRecorder's omrecorder.OmRecorder (not served): written from this app's callers.
// wav() gives a Recorder that pulls PCM from AudioRecord through the PullTransport into a WAV file.
package omrecorder;

import java.io.File;

public final class OmRecorder {

    private OmRecorder() {
    }

    public static Recorder wav(PullTransport pullTransport, File file) {
        return new Wav(pullTransport, file);
    }
}
