package events;

/** Posted when the contact sync has finished. */
public class ContactsSyncedEvent {
}
