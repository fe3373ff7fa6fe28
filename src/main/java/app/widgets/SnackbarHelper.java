/*
 * Wraps a snackbar that stays up until dismissed, with a chosen background colour and empty text
 * that callers fill through getMessageText. show() also swaps the snackbar's swipe behavior for
 * NoSwipeBehavior so dragging does not close it.
 */
package app.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.obrador.masolo.R;

public class SnackbarHelper {
    private Snackbar snackbar;

    private TextView messageText;

    private Snackbar.SnackbarLayout snackbarLayout;

    private View anchorView;

    public SnackbarHelper(View anchorView, int backgroundColor) {
        this.anchorView = anchorView;
        snackbar = Snackbar.make(anchorView, "", Snackbar.LENGTH_INDEFINITE);
        snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setBackgroundColor(backgroundColor);
        // snackbar_text is the message view inside the snackbar layout; it shows the empty text
        // given to make until a caller sets one.
        messageText = snackbar.getView().findViewById(R.id.snackbar_text);
    }

    public void dismiss() {
        snackbar.dismiss();
    }

    public TextView getMessageText() {
        return messageText;
    }

    public boolean isShown() {
        return snackbar.isShown();
    }

    public void show() {
        snackbar.show();
        // Showing gives the snackbar its own swipe behavior, so the behavior is replaced on the
        // first layout pass once the snackbar is attached, and the listener then removes itself.
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Until the snackbar has a parent its layout params are not final, so the listener
                // stays registered and retries on the next layout pass.
                if (snackbarLayout.getParent() == null)
                    return;
                ViewGroup.LayoutParams params = snackbarLayout.getLayoutParams();
                // Behaviors exist only on CoordinatorLayout params; under any other parent nothing
                // changes, but the listener is still removed.
                if (params instanceof CoordinatorLayout.LayoutParams) {
                    ((CoordinatorLayout.LayoutParams) params)
                            .setBehavior(new NoSwipeBehavior());
                    snackbarLayout.setLayoutParams(params);
                }
                anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
