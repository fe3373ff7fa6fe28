// Stand-in for OmRecorder's omrecorder.AudioChunk (not served): one buffer of PCM bytes pulled from AudioRecord.
package omrecorder;

public final class AudioChunk {

    private final byte[] bytes;

    AudioChunk(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] toBytes() {
        return bytes;
    }
}
