package com.fenretix.crypt.core;

/**
 * Encryption of the wallet request protocol. Keys are Base64 strings: the AES key's UTF-8 bytes,
 * RSA public keys as X.509 and private keys as PKCS#8; cipher texts are Base64.
 */
public interface CryptService {
    /**
     * ECB takes no IV; the AES key's UTF-8 bytes must number 16, 24 or 32.
     */
    String AES = "AES/ECB/PKCS5Padding";
    /**
     * PKCS#1 v1.5 padding limits the plain text to the key's byte length minus 11.
     */
    String RSA = "RSA/ECB/PKCS1Padding";

    /** 16 random alphanumeric characters. */
    String getAesKey();

    /** AES with the key's bytes, or RSA with a public key. */
    String encrypt(String text, String key, String algorithm) throws Exception;

    /** AES with the key's bytes, or RSA with a private key. */
    String decrypt(String text, String key, String algorithm) throws Exception;

    /** As above with the given Cipher mode (2 = Cipher.DECRYPT_MODE). */
    String decrypt(String text, String key, String algorithm, int mode) throws Exception;
}
