package events;

/** Posted when an audio message at an adapter position is paused. */
public class AudioPauseEvent {
    private final String audioId;
    private final int position;

    public AudioPauseEvent(String audioId, int position) {
        this.audioId = audioId;
        this.position = position;
    }

    public String getAudioId() {
        return audioId;
    }

    public int getPosition() {
        return position;
    }
}
