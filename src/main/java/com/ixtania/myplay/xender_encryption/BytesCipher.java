package com.ixtania.myplay.xender_encryption;

/**
 * Encrypts and decrypts byte arrays with a given key. Both return null when the bytes could not
 * be converted.
 */
interface BytesCipher {

  byte[] encrypt(byte[] keyBytes, byte[] plainBytes);

  byte[] decrypt(byte[] keyBytes, byte[] encryptedBytes);
}
