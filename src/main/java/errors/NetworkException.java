package errors;

/**
 * A save or upload that did not reach the server.
 */
public class NetworkException extends Exception {
    public NetworkException(Throwable cause) {
        super(cause);
    }
}
