package events;

/** Posted when a message's upload or download has finished. */
public class TransferFinishedEvent {
    private final String id;

    public TransferFinishedEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
