package events;

/** Posted once an audio message's length is known, to size its seek bar. */
public class SetMaxEvent {
    private final String audioId;
    private final int position;
    private final int max;

    public SetMaxEvent(String audioId, int position, int max) {
        this.audioId = audioId;
        this.position = position;
        this.max = max;
    }

    public String getAudioId() {
        return audioId;
    }

    public int getPosition() {
        return position;
    }

    public int getMax() {
        return max;
    }
}
