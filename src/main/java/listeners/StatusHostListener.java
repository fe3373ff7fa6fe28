package listeners;

/**
 * Implemented by the activity hosting StatusFragment: adding a status asks the host to open the
 * camera, whose result the host hands back to the fragment.
 */
public interface StatusHostListener {
    void onCameraRequested();
}
