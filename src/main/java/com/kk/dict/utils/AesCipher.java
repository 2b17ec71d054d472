/*
 * Wraps one 128-bit AES key and uses it to encrypt and decrypt byte ranges. The key is either
 * generated randomly by the no-argument constructor or supplied by the caller. getKeyBytes exposes
 * the raw bytes so the same key can be passed back in later to decrypt. Every encrypt or decrypt
 * call builds a fresh Cipher, so calls on one instance share no cipher state.
 */
package com.kk.dict.utils;

import com.kk.dict.analytics.EventLogger;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * keyBytes and secretKey always describe the same key, and both are set only in the
     * constructors.
     */
    private byte[] keyBytes;
    private SecretKey secretKey;

    private static final String KEY_ALGORITHM = "AES";
    private static final int KEY_SIZE = 128;
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String RANDOM_ALGORITHM = "SHA1PRNG";

    public AesCipher() {
        keyBytes = generateRandomKey();
        secretKey = new SecretKeySpec(this.keyBytes, KEY_ALGORITHM);
    }

    public AesCipher(byte[] keyBytes) {
        // The caller's array is stored without a copy. SecretKeySpec does not check the key
        // length, so a key of a length AES rejects fails later in Cipher.init during encrypt or
        // decrypt, not here.
        this.keyBytes = keyBytes;
        secretKey = new SecretKeySpec(this.keyBytes, KEY_ALGORITHM);
    }

    /**
     * 加密
     *
     * @return byte[] 加密后的数据
     */
    public byte[] encrypt(byte[] input, int size) throws Exception {
        // Only the first size bytes of input are encrypted. PKCS5 padding always adds at least one
        // byte and rounds up to a multiple of 16, so 20 bytes become 32 and 16 bytes also become
        // 32.
        try {
            Cipher in = Cipher.getInstance(TRANSFORMATION);
            in.init(Cipher.ENCRYPT_MODE, secretKey);
            return in.doFinal(input, 0, size);
        } catch (Exception e) {
            // The exception is rethrown unchanged, so every failure reaches the caller.
            throw e;
        }
    }

    /**
     * 解密
     *
     * @return byte[] 解密后的数据
     */
    public byte[] decrypt(byte[] input, int size) throws Exception {
        // size must be a multiple of 16 and the data must end in valid padding, or doFinal throws;
        // the output has the original plaintext length.
        try {
            Cipher out = Cipher.getInstance(TRANSFORMATION);
            out.init(Cipher.DECRYPT_MODE, secretKey);
            return out.doFinal(input, 0, size);
        } catch (Exception e) {
            throw e;
        }
    }

    public byte[] getKeyBytes() {
        return keyBytes;
    }

    private byte[] generateRandomKey() {
        KeyGenerator keyGenerator = null;
        try {
            keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            // Element 0 of a new Throwable's stack trace is this method, so the log tag is this
            // file and line.
            StackTraceElement stk = new Throwable().getStackTrace()[0];
            EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
        }
        keyGenerator.init(KEY_SIZE);
        SecretKey key = keyGenerator.generateKey();
        return key.getEncoded();
    }

    /**
     * Seeds a SecureRandom with the given bytes instead of using the default randomness that
     * generateRandomKey relies on.
     */
    private byte[] generateKeyFromSeed(byte[] seed) {
        KeyGenerator keyGenerator = null;
        SecureRandom random = null;
        try {
            keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM);
            random = SecureRandom.getInstance(RANDOM_ALGORITHM);
            random.setSeed(seed);
        } catch (NoSuchAlgorithmException e) {
            StackTraceElement stk = new Throwable().getStackTrace()[0];
            EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
        }
        keyGenerator.init(KEY_SIZE, random);
        SecretKey key = keyGenerator.generateKey();
        return key.getEncoded();
    }
}
