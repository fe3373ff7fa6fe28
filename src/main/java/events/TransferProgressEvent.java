package events;

/** Posted while a message's file is uploaded or downloaded; progress is a percentage. */
public class TransferProgressEvent {
    private final String id;
    private final int progress;

    public TransferProgressEvent(String id, int progress) {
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
