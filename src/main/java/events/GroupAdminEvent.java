package events;

/**
 * DataManager.syncGroup's name for GroupActiveStateEvent: posted when the signed-in user is added
 * to (true) or removed from (false) a group, and handed to GroupActiveStateEvent's subscribers.
 */
public class GroupAdminEvent extends GroupActiveStateEvent {

    public GroupAdminEvent(String groupId, boolean active) {
        super(groupId, active);
    }
}
