/*
 * Encrypts hex-encoded data with Triple DES: encryptHex decodes the data and key from hex,
 * encryptBytes expands the key to 24 bytes and runs DESede/ECB/NoPadding, and the output is
 * hex-encoded back.
 */
package com.obrador.masolo.additions.ucollect;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class TripleDesCipher
{

 

  // Builds a 24-byte DESede key from an 8, 16 or 24 byte key
  public static byte[] expandKey(byte key[])
  {
    final byte[] expandedKey = new byte[24];

    if (key.length == 8)
    {

      for (int i = 0; i < 8; i++)
      {
        expandedKey[i] = key[i];
        // An 8-byte key K becomes K|K|K, so all three DES stages use the same key.
        expandedKey[i + 8] = key[i];
        expandedKey[i + 16] = key[i];
      }
    }
    else if (key.length == 16)
    {

      for (int i = 0; i < 8; i++)
      {
        expandedKey[i] = key[i];
        expandedKey[i + 8] = key[i + 8];
        // A 16-byte key K1|K2 becomes K1|K2|K1, with the first half reused for the third stage.
        expandedKey[i + 16] = key[i];
      }
    }
    else if (key.length == 24)
    {

      for (int i = 0; i < 24; i++)
      {
        expandedKey[i] = key[i];
      }
    }
    return expandedKey;
  }


  public static String toHex(byte data[])
  {
    String result = "";

    for (int i = 0; i < data.length; i++)
    {
      // Shifting and then masking with 0x0f drops the sign extension of negative bytes, and
      // Integer.toString with radix 16 yields one lowercase digit; for example, 0xC4 gives "c4".
      result += Integer.toString((data[i] >> 4) & 0x0f, 16);

      result += Integer.toString(data[i] & 0x0f & 0x0f, 16);
    }

    return result;
  }


  public static byte[] fromHex(String data)
  {
      Log.e("Ucollect bb encr /2"," ---- "+data.length());
    final byte result[] = new byte[data.length() / 2];

    // Each two-character pair fills one byte, so the input string must have an even length.
    for (int i = 0; i < data.length(); i += 2)
    {
      result[i / 2] = (byte) Integer.parseInt(data.substring(i, i + 2), 16);
    }

    return result;
  }

 
  public static String encryptHex(String data, String key)
  {

      Log.e("Ucollect bb encrypt",data.length()+" ---- "+key.length());
    return toHex(encryptBytes(fromHex(data), fromHex(key)));
  }


  public static byte[] encryptBytes(byte[] data, byte[] key)
  {
    final SecretKeySpec keySpec = new SecretKeySpec(TripleDesCipher.expandKey(key), "DESede");

    try
    {
      // With NoPadding the data must be a multiple of 8 bytes, or doFinal throws
      // IllegalBlockSizeException, which is caught below.
      final Cipher cipherTdes = Cipher.getInstance("DESede/ECB/NoPadding");
      cipherTdes.init(Cipher.ENCRYPT_MODE, keySpec);
      return cipherTdes.doFinal(data);
    }
    catch (NoSuchPaddingException e)
    {
      e.printStackTrace();
    }
    catch (NoSuchAlgorithmException e1)
    {
      e1.printStackTrace();
    }
    catch (InvalidKeyException e2)
    {
      e2.printStackTrace();
    }
    catch (BadPaddingException e3)
    {
      e3.printStackTrace();
    }
    catch (IllegalBlockSizeException e4)
    {
      e4.printStackTrace();
    }

    // Reached only when one of the caught exceptions occurred, after its stack trace has been
    // printed.
    return null;
  }

}
