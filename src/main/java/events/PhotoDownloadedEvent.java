package events;

/** Posted when a user's profile photo has been downloaded; carries the local path. */
public class PhotoDownloadedEvent {
    private final String path;

    public PhotoDownloadedEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
