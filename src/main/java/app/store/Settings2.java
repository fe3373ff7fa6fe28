package app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obrador.masolo.utils.MyApp;

/**
 * Per-chat flags (chat open on screen, notification handled) and the read-receipt setting.
 */
public class Settings2 {
    private static final String FILE = "chat_settings";
    private final SharedPreferences prefs;

    public Settings2(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Records that the notification of this chat was acted on (replied to, marked read). */
    public void markHandled(String chatId, boolean handled) {
        prefs.edit().putBoolean("handled_" + chatId, handled).apply();
    }

    public void setChatOpen(String chatId, boolean open) {
        prefs.edit().putBoolean("open_" + chatId, open).apply();
    }

    /** Whether opening a chat marks its messages seen; on unless the user turned it off. */
    public static boolean isMarkSeenEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.getAppContext()).getBoolean("mark_seen", true);
    }
}
