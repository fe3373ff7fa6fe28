package errors;

/**
 * The local backup found belongs to another phone number than the signed-in user's.
 */
public class BackupMismatchException extends Exception {
    public BackupMismatchException(String message) {
        super(message);
    }
}
