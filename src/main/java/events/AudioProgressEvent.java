/*
 * Carries one playback update for an audio id and adapter position. The fields are final, but the
 * waveform array is stored without copying, so later changes to it show through getWaveform.
 */
package events;

/** Posted while an audio message plays: the position reached and the current waveform. */
public class AudioProgressEvent {
    private final String audioId;
    private final int position;
    private final int progress;
    private final byte[] waveform;

    public AudioProgressEvent(String audioId, int position, int progress, byte[] waveform) {
        this.audioId = audioId;
        this.position = position;
        this.progress = progress;
        this.waveform = waveform;
    }

    public String getAudioId() {
        return audioId;
    }

    public int getPosition() {
        return position;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Returns the same array the constructor received, not a copy.
     */
    public byte[] getWaveform() {
        return waveform;
    }
}
