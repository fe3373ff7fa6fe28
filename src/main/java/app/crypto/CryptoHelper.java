/*
 * AES in CBC mode with PKCS5 padding over Base64 text. Both methods derive the same 16-byte value
 * from the key string and use it as both the AES key and the IV. A string encrypted with one key
 * decrypts with that same key.
 */
package app.crypto;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {
	String tag = CryptoHelper.class.getName();
	String lastResult;

	public String decrypt(String input, String inputKey) throws Exception {
		final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		
		Log.d(tag, "text " +input);

		byte[] keyb = inputKey.getBytes("UTF-8");
		// The key's UTF-8 bytes are copied into a zeroed 16-byte array. Shorter keys are padded
		// with zero bytes and longer ones are cut after 16 bytes, so the key is always 128 bits.
		byte[] iv = new byte[16];
		int len = keyb.length;

		if (len > iv.length) {
			len = iv.length;
		}

		System.arraycopy(keyb, 0, iv, 0, len);
		Log.d(tag, "len "+len);
		SecretKeySpec keySpec = new SecretKeySpec(iv, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

		byte[] results = new byte[input.length()];
		Log.d(tag, "results byte "+ new String(results, "UTF-8"));
		try {
			// A decryption failure is logged and then rethrown unchanged.
			results = cipher.doFinal(Base64.decode(input, Base64.DEFAULT));
		} catch (Exception e) {
			Log.i("Error xx in Decryption",e.toString());
			Log.d(tag, "Error xx in Decryption " + e.toString());
			throw e;
		}
		return new String(results, "UTF-8");
	}

	public String encrypt(String input, String inputKey) throws Exception {
		final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		byte[] keyb = inputKey.getBytes("UTF-8");

		byte[] iv = new byte[16];

		int len = keyb.length;

		if (len > iv.length) {
			len = iv.length;
		}
		
		System.arraycopy(keyb, 0, iv, 0, len);
		
		 
		SecretKeySpec keySpec = new SecretKeySpec(iv, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		
		byte[] results = cipher.doFinal(input.getBytes("UTF-8"));
		Log.v("GET Result from  final:", results.toString());
		// The latest Base64 ciphertext is also kept in lastResult.
		lastResult = Base64.encodeToString(results, Base64.NO_PADDING);
		
		Log.v("Encrypt01:", lastResult+"");
		Log.v("Encrypt02:", results.toString());
		
		return lastResult;
	}

}
