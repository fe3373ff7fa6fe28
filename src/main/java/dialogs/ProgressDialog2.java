package dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress bar dialog showing progress out of max, e.g. 2 of 3.
 */
public class ProgressDialog2 extends ProgressDialog {

    public ProgressDialog2(Context context, int max, int progress) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setIndeterminate(false);
        setMax(max);
        setProgress(progress);
    }
}
