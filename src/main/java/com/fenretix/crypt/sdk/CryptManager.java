/*
 * Implements CryptService with the JCA Cipher class. getAesKey makes a random 16-character key,
 * and encrypt and decrypt both go through cipher(), which builds and initialises a Cipher for the
 * algorithm string and mode. Plain text goes in and out as UTF-8, and cipher text goes in and out
 * as Base64 through the crypt Base64 class. One shared instance is reached through getStandard.
 */
package com.fenretix.crypt.sdk;

import com.fenretix.crypt.core.CryptService;
import com.fenretix.crypt.core.java.utils.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The standard CryptService: AES/ECB/PKCS5Padding and RSA/ECB/PKCS1Padding. */
public class CryptManager implements CryptService {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * The only instance, since the constructor is private; all callers share it and its
     * SecureRandom.
     */
    private static final CryptManager STANDARD = new CryptManager();
    private final SecureRandom random = new SecureRandom();

    private CryptManager() {
    }

    public static CryptService getStandard() {
        return STANDARD;
    }

    @Override
    public String getAesKey() {
        StringBuilder key = new StringBuilder(16);
        // 16 picks from 62 characters give a key whose UTF-8 form is 16 bytes, which the AES
        // branch of cipher() uses as a 128-bit key.
        for (int i = 0; i < 16; i++) {
            key.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return key.toString();
    }

    @Override
    public String encrypt(String text, String key, String algorithm) throws Exception {
        Cipher cipher = cipher(algorithm, Cipher.ENCRYPT_MODE, key);
        // Text is encrypted as UTF-8 bytes, and the cipher bytes are returned as Base64 text.
        return new String(Base64.encodeBase64(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    }

    @Override
    public String decrypt(String text, String key, String algorithm) throws Exception {
        // Uses Cipher.DECRYPT_MODE (2), so for RSA the key must be a private key.
        return decrypt(text, key, algorithm, Cipher.DECRYPT_MODE);
    }

    @Override
    public String decrypt(String text, String key, String algorithm, int mode) throws Exception {
        Cipher cipher = cipher(algorithm, mode, key);
        // Reverses encrypt: Base64-decodes the input, runs the cipher, and reads the result as
        // UTF-8.
        return new String(cipher.doFinal(Base64.decodeBase64(text)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(String algorithm, int mode, String key) throws Exception {
        Key k;
        // Only the exact RSA constant takes this branch. ENCRYPT_MODE reads the key as an X.509
        // public key, and every other mode reads it as a PKCS#8 private key.
        if (RSA.equals(algorithm)) {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            k = mode == Cipher.ENCRYPT_MODE
                    ? factory.generatePublic(new X509EncodedKeySpec(Base64.decodeBase64(key)))
                    : factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decodeBase64(key)));
        } else {
            // Any algorithm other than the RSA constant gets an AES key from the key string's
            // UTF-8 bytes. Cipher.init rejects lengths other than 16, 24 or 32 bytes.
            k = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        }
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(mode, k);
        return cipher;
    }
}
