package events;

/** Posted when the signed-in user is added to (active) or removed from a group. */
public class GroupActiveStateEvent {
    private final String groupId;
    private final boolean active;

    public GroupActiveStateEvent(String groupId, boolean active) {
        this.groupId = groupId;
        this.active = active;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isActive() {
        return active;
    }
}
