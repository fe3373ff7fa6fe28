package app.util;

import android.content.Context;

import constants.PresenceFormatter;

/**
 * Text shown in the chat list for a typing state (1 typing, 2 recording).
 */
public class TypingStatus {

    public static String getStatusText(Context context, int state) {
        return PresenceFormatter.formatStatus(context, state);
    }
}
