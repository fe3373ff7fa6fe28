// Stand-in for OmRecorder's omrecorder.Recorder (not served).
package omrecorder;

import java.io.IOException;

public interface Recorder {
    void startRecording();

    void stopRecording() throws IOException;
}
