package events;

/** Posted when a voice or audio message has played to the end; progress is its duration. */
public class AudioCompleteEvent {
    private final String audioId;
    private final int position;
    private final int progress;

    public AudioCompleteEvent(String audioId, int position, int progress) {
        this.audioId = audioId;
        this.position = position;
        this.progress = progress;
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
}
