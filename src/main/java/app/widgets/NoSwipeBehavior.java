/*
 * Swipe behavior for a snackbar layout that rejects every swipe, so dragging cannot dismiss the
 * snackbar.
 */
package app.widgets;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.snackbar.Snackbar;

class NoSwipeBehavior extends SwipeDismissBehavior<Snackbar.SnackbarLayout> {
    @Override
    public boolean canSwipeDismissView(View child) {
        return false;
    }

}
