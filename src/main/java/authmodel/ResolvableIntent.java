package authmodel;

import android.app.PendingIntent;

/**
 * A failure the screen resolves by starting the intent with the request code.
 */
public class ResolvableIntent extends Exception {
    private final PendingIntent intent;
    private final int requestCode;

    public ResolvableIntent(PendingIntent intent, int requestCode) {
        super("Pending intent required");
        this.intent = intent;
        this.requestCode = requestCode;
    }
}
