package dialog;

/**
 * Called when a dialog button is tapped.
 */
public interface DialogCallback {
    void onClick();
}
