package model;

/**
 * The progress of one media transfer: the message it belongs to and the percentage done.
 */
public interface ProgressEntry {
    /** The message id. */
    String getId();

    /** 0 to 100. */
    int getProgress();
}
