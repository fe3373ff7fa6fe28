package constants;

import android.content.Context;

import com.obrador.masolo.R;

/**
 * Text for a chat partner's typing state: 1 typing, 2 recording; any other value gives "".
 */
public class PresenceFormatter {
    public static final int TYPING = 1;
    public static final int RECORDING = 2;

    public static String formatStatus(Context context, int state) {
        if (state == TYPING) return context.getString(R.string.typing);
        if (state == RECORDING) return context.getString(R.string.recording);
        return "";
    }
}
