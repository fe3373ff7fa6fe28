/*
 * Wraps one javax.crypto Cipher and a key built from raw bytes to encrypt UTF-8 text, with static
 * helpers that convert bytes to and from lowercase hex strings.
 */
package com.obrador.masolo.additions.ucollect;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

final class KeyedCipher {
  public KeyedCipher(byte[] key, String transformation, String keyAlgorithm) throws Exception {
    this.transformation = transformation;
    this.algorithm = keyAlgorithm;
    this.cipher = Cipher.getInstance(transformation);
    this.key = new SecretKeySpec(key, keyAlgorithm);
  }

  public static String toHex(byte[] ba) {
    StringBuilder str = new StringBuilder();
    for (byte b : ba) {
      // Masking with 240 before shifting stops negative bytes from sign-extending; for example,
      // byte 0x3A gives the digits 3 and a, appended as "3a".
      str.append(Character.forDigit((b & 240) >> 4, 16));
      str.append(Character.forDigit(b & 15, 16));
    }
    return str.toString();
  }

  public static byte[] fromHex(String data) {
    byte[] result = new byte[data.length() / 2];
    for (int i = 0, j = 0; i < data.length(); i += 2, j++) {
      result[j] = (byte) Integer.parseInt(data.substring(i, i + 2), 16);
    }
    return result;
  }

  public byte[] encrypt(String data) throws Exception {
    // Re-initialises the shared cipher with the key on each call, before encrypting.
    cipher.init(Cipher.ENCRYPT_MODE, key);
    return cipher.doFinal(data.getBytes("UTF-8"));
  }


  Cipher cipher;
  String transformation;
  String algorithm;

  SecretKey key;
}
