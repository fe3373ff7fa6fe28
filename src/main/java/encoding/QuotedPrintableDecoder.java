/*
 * Decodes quoted-printable text. Each =XY escape becomes the byte with hex value XY, other
 * characters pass through as their ASCII bytes, and the bytes are read back as a string in the
 * charset given to the constructor. Malformed escapes or an unknown charset raise CodecException.
 */
package encoding;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

public class QuotedPrintableDecoder {
	private static final BitSet safeChars;

	static {
		safeChars = new BitSet(256);
		for (int i = 33; i <= 60; ++i) {
			safeChars.set(i);
		}
		for (int i = 62; i <= 126; ++i) {
			safeChars.set(i);
		}
		safeChars.set(9);
		safeChars.set(32);
	}

	private final String charset;

	public QuotedPrintableDecoder(String charset) {
		this.charset = charset;
	}

	private static int decodeHexDigit(byte b) throws CodecException {
		int d = Character.digit((char) b, 16);
		if (d == -1) {
			throw new CodecException(
					"Invalid URL encoding: not a valid digit (radix 16): " + b);
		}
		return d;
	}

	public String decode(String str) throws CodecException {
		byte[] bytes;
		try {
			bytes = str.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e1) {
			throw new CodecException(e1);
		}

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == '=') {
				// "=XY" encodes one byte as two hex digits
				try {
					int u = decodeHexDigit(bytes[++i]);
					int l = decodeHexDigit(bytes[++i]);
					// Example: "=C3" gives u=12 and l=3, and (12 << 4) + 3 = 195. An escape cut
					// short at the end of input throws CodecException.
					buffer.write((char) ((u << 4) + l));
				} catch (ArrayIndexOutOfBoundsException e) {
					throw new CodecException("Invalid quoted-printable encoding", e);
				}
			} else {
				buffer.write(bytes[i]);
			}
		}
		try {
			return new String(buffer.toByteArray(), charset);
		} catch (UnsupportedEncodingException e) {
			throw new CodecException(e);
		}
	}
}
