package types;

/**
 * The presence values the app writes for the signed-in user and keeps in UserSession.
 */
public class PresenceState {
    public static final int ONLINE = 1;
    public static final int LAST_SEEN = 2;
}
