package state;

import types.PresenceState;

/**
 * The stored connection state as UserSession.getConnectionState returns it; the same values as
 * PresenceState.
 */
public class ConnectionState {
    public static final int ONLINE = PresenceState.ONLINE;
    public static final int LAST_SEEN = PresenceState.LAST_SEEN;
}
