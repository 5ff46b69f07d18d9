/*
 * Performs AES in CBC mode with PKCS5 padding and derives its 16-byte key from fixed key material.
 * deriveAesKey gets that material from getKeyMaterial, which builds it once per process, then
 * hashes it with SHA-1 and keeps the first 16 bytes. Callers pass the key bytes to encrypt and
 * decrypt, each of which builds a fresh Cipher per call.
 */
package com.ixtania.myplay.xender_encryption;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypt data with AES 128 keyed cipher.
 * <p/>
 */
final class KeyedAesCipher implements BytesCipher {

  private static final Object LOCK = new Object();
  private static String keyHead = "NjMwMjg3MDI1";
  private static String keyTail = "SHVOZ0FtQSRAIUA=";
  /**
   * Cached key material, built on first use and then shared by every caller.
   */
  private static String derivedKey;

  static byte[] deriveAesKey(Context context) throws Exception {
    byte[] key = getKeyMaterial(context).getBytes(StandardCharsets.UTF_8);
    try {
      // Get hash of key material.
      MessageDigest sha = MessageDigest.getInstance("SHA-1");
      key = sha.digest(key);

      DebugLog.debug("generateKey lengh", "" + key.length);

      // Get required 16 bytes.
      key = Arrays.copyOf(key, 16);
    } catch (Exception e) {
      DebugLog.debug("generateKey", "AES secret key spec error");
    }

    return key;
  }

  private static String getKeyMaterial(Context context) {
    if (null != derivedKey) {
      return derivedKey;
    }

    // Checked again under the lock so that only one thread builds the value when several arrive
    // together.
    synchronized (LOCK) {
      if (null != derivedKey) {
        return derivedKey;
      }

      String head = new String(Base64.decode(keyHead, Base64.DEFAULT));
      String tail = new String(Base64.decode(keyTail, Base64.DEFAULT));

      // Base64.DEFAULT appends a line break to the encoded text, and that break becomes part of
      // the key material; other flags or charsets would derive a different key, and earlier output
      // could not be decrypted.
      derivedKey = Base64.encodeToString((head + tail).getBytes(), Base64.DEFAULT);
      return derivedKey;
    }
  }

  @Override
  public byte[] encrypt(byte[] keyBytes, byte[] plainBytes) {
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
      // The IV is a zero-filled array of the cipher block size, 16 bytes for AES, and decrypt
      // builds the same one, so output from encrypt only opens with decrypt.
      byte[] iv = new byte[cipher.getBlockSize()];
      IvParameterSpec ivParams = new IvParameterSpec(iv);

      SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
      cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
      return cipher.doFinal(plainBytes);
    } catch (Exception e) {
      DebugLog.logException(e);
    }

    // Any failure is logged and turned into null, so callers have to check for null.
    return null;
  }

  @Override
  public byte[] decrypt(byte[] keyBytes, byte[] encryptedBytes) {
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
      byte[] iv = new byte[cipher.getBlockSize()];
      IvParameterSpec ivParams = new IvParameterSpec(iv);

      SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
      cipher.init(Cipher.DECRYPT_MODE, key, ivParams);
      return cipher.doFinal(encryptedBytes);
    } catch (Exception e) {
      DebugLog.logException(e);
    }

    return null;
  }
}
