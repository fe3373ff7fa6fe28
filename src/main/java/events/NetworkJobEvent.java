package events;

/** Posted when the network job for a message has completed. */
public class NetworkJobEvent {
    private final String id;

    public NetworkJobEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
