/*
 * Each failure is written with Log.w using the tag and message fixed at construction, with the
 * exception's stack trace appended.
 */
package logging;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * OnFailureListener implementation that logs failures as warnings
 */
public class LogFailureListener implements OnFailureListener {

    private String tag;
    private String message;

    public LogFailureListener(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    @Override
    public void onFailure(Exception e) {
        Log.w(tag, message, e);
    }
}
