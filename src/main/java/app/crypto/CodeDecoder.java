/*
 * Static string helpers: a run-length codec where each character is followed by one repeat-count
 * digit, a length cutter, and a random string builder. Encoding and decoding undo each other as
 * long as every count stays a single digit.
 */
package app.crypto;

import java.util.Arrays;
import java.util.Random;

public class CodeDecoder {

	/**
	 * Strings no longer than len are returned unchanged, and the result is printed as well as
	 * returned.
	 */
	public static String truncate(String track, int len) {
		if (track.length() > len) {
			track = track.substring(0, len);
		}
		System.out.println(track);
		return track;

	}

	/**
	 * Input is read as character/count pairs, so "a3b1" becomes "aaab", and a trailing character
	 * with no count is ignored. The output buffer starts at 10000 chars and doubles whenever it
	 * fills.
	 */
	public static String runLengthDecode(String enc) {
		String out = "";
		char[] array = enc.toCharArray();
		char[] text = new char[10000];
		int j = 0;
		if (enc.length() == 0) {
			out = "";
		} else {
			for (int i = 1; i < enc.length(); ++i, ++i) {
				int counter = 0;
				while (counter < Character.getNumericValue(array[i])) {
					if (j == text.length) {
						text = Arrays.copyOf(text, j * 2);
					}
					text[j] = array[i - 1];
					++j;
					++counter;
				}
			}

			out = new String(text, 0, j);
		}
		return out;
	}

	/**
	 * Runs are capped at nine so each count fits in one digit: eleven 'x' encode as "x9x2". Each
	 * input char yields at most one pair, so twice the input length is always enough room. The
	 * last run is written after the loop ends.
	 */
	public static String runLengthEncode(String code) {
		char[] array = code.toCharArray();
		char[] out = new char[2 * code.length()];
		int count = 1;
		int j = 0;
		if (code.length() == 1) {
			out[0] = array[0];
			out[1] = '1';
		} else if (code.length() != 0) {
			int i = 1;
			for (; i < code.length(); ++i) {
				if (array[i] == array[i - 1] && count < 9) {
					++count;
				} else {
					out[j++] = array[i - 1];
					out[j++] = Character.forDigit(count, 10);
					count = 1;
				}
			}
			out[j] = array[i - 1];
			out[j + 1] = Character.forDigit(count, 10);
		}
		code = new String(out, 0, code.length() == 0 ? 0 : j + 2);

		return code;
	}

	public static String randomString(int i) {
		String str = "1234567890";
		String ret_str = "";
		if (i <= 0) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(str).append(str.toUpperCase())
				.append("0123456789");

		char[] rndstr = new char[i];

		Random rnd = new Random();

		try {
			for (int j = 0; j < rndstr.length; j++) {
				rndstr[j] = buffer.toString().charAt(
						rnd.nextInt(buffer.length() - 1));

				ret_str = ret_str
						+ Character.toString(rndstr[j]);
			}
		} catch (Exception e) {

		}
		return ret_str;
	}

}
