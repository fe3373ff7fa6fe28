package events;

/** Posted when a group's info changed. */
public class GroupUpdateEvent {
    private final String uid;

    public GroupUpdateEvent(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
