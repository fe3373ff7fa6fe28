package events;

/** Posted when the user's groups and broadcasts have been fetched. */
public class UserGroupsUpdatedEvent {
}
