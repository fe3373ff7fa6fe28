package events;

/** Posted when an audio message starts playing on the given AudioManager stream. */
public class AudioPlayEvent {
    private final String audioId;
    private final int position;
    private final int streamType;

    public AudioPlayEvent(String audioId, int position, int streamType) {
        this.audioId = audioId;
        this.position = position;
        this.streamType = streamType;
    }

    public String getAudioId() {
        return audioId;
    }

    public int getPosition() {
        return position;
    }

    public int getStreamType() {
        return streamType;
    }
}
