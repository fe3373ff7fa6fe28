package events;

/** Posted when an audio message could not be played. */
public class AudioErrorEvent {
    private final String audioId;

    public AudioErrorEvent(String audioId) {
        this.audioId = audioId;
    }

    public String getAudioId() {
        return audioId;
    }
}
