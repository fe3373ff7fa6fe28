/*
 * Checked exception for decoding failures, built from a message, a cause or both.
 */
package encoding;

public class CodecException extends Exception {
	public CodecException(String message) {
		super(message);
	}

	public CodecException(String message, Throwable cause) {
		super(message, cause);
	}

	public CodecException(Throwable cause) {
		super(cause);
	}
}
