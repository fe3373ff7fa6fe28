package listeners;

/**
 * Implemented by the activity hosting the ad fragments: a fragment reports whether its banner is
 * showing, and the host moves its floating button above it.
 */
public interface FragmentHostListener {
    void adjustFabBottomMargin(boolean isAdVisible);
}
