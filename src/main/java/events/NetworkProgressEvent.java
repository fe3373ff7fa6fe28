package events;

/** Posted with a message's transfer progress in percent. */
public class NetworkProgressEvent {
    private final String id;
    private final int progress;

    public NetworkProgressEvent(String id, int progress) {
        this.id = id;
        this.progress = progress;
    }

    public String getId() {
        return id;
    }

    public int getProgress() {
        return progress;
    }
}
