/*
 * Wraps a dialog click listener and drops the wrapped reference once the dialog's window detaches;
 * after that, clicks do nothing and the wrapped listener is no longer held. Create it with wrap,
 * pass it to the dialog as the click listener, then call bindToDialog with the created dialog.
 * Without that call, the reference is kept for the wrapper's whole lifetime.
 */
package app.store;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;

public final class WeakDialogListener implements DialogInterface.OnClickListener {

    private DialogInterface.OnClickListener listener;

    private WeakDialogListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public void bindToDialog(Dialog dialog) {
        dialog.getWindow().getDecorView().getViewTreeObserver()
              .addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                  @Override
                  public void onWindowAttached() {}
                  @Override
                  public void onWindowDetached() {
                      listener = null;
                  }
              });
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (listener != null) {
            listener.onClick(dialogInterface, which);
        }
    }

    public static WeakDialogListener wrap(DialogInterface.OnClickListener listener){
        return new WeakDialogListener(listener);
    }
}
