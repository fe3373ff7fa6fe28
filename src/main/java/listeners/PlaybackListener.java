package listeners;

/**
 * Told by the media viewer pages when their playback controls are shown or hidden, so the host
 * screen can show or hide its own bars with them.
 */
public interface PlaybackListener {
    void onControlsShown();

    void onControlsHidden();
}
