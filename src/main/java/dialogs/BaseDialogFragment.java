package dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A DialogFragment whose dialog is built by the subclass around the inflated layoutId.
 * Subclasses set layoutId (and may change themeResId) before the dialog is created.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected int layoutId;
    protected int themeResId = android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        return createDialog(view);
    }

    protected abstract Dialog createDialog(View view);
}
