package constants;

/**
 * Kinds of status (story) a user posts.
 */
public class StatusType {
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;
}
