package events;

/** Posted when the signed-in user becomes (true) or stops being (false) admin of a group. */
public class GroupAdminEvent {
    private final String groupId;
    private final boolean admin;

    public GroupAdminEvent(String groupId, boolean admin) {
        this.groupId = groupId;
        this.admin = admin;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isAdmin() {
        return admin;
    }
}
