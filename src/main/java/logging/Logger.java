/*
 * Formats a message with String.format only when arguments are given, then logs it under one tag
 * at debug or info level.
 */
package logging;

import android.util.Log;

/**
 * Debug logging with String.format-style messages.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void log(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    private static String format(String message, Object... args) {
        // Without arguments the message is logged as is, so a literal % cannot throw.
        return args.length == 0 ? message : String.format(message, args);
    }
}
