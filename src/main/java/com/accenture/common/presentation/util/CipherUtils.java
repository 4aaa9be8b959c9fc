/*
 * Encrypts and decrypts text with AES in CBC mode and ISO 10126 padding, using the key and IV from
 * the class constants. encrypt and decrypt exchange Base64 strings, while encrypt1 and decrypt1
 * exchange raw bytes, so each pair only reads its own partner's output. Every call builds its own
 * Cipher, and no cipher state is shared between calls.
 */
package com.accenture.common.presentation.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Aes128加密工具类(安卓O以上版本)
 */

public class CipherUtils {

    public static final boolean DO_CRYPT = true;

    private static final String ALGORITHM = "AES";
    /**
     * AES accepts only 16, 24 or 32 key bytes; any other length makes cipher.init throw
     * InvalidKeyException.
     */
    private static final String KEY = "KEY_PLACEHOLDER!";
    /**
     * CBC needs exactly 16 IV bytes, or init throws InvalidAlgorithmParameterException.
     */
    private static final String IV = "KEY_PLACEHOLDER!";
    /**
     * ISO 10126 fills padding with random bytes, so with the fixed key and IV the same text gives
     * the same ciphertext except possibly in the last block.
     */
    private static final String CIPHER_ALGORITHM = "AES/CBC/ISO10126Padding";
    private static final String ENCODING = "UTF-8";

    /**
     * 私有化构造函数
     */
    private CipherUtils() {
    }

    /**
     * 加密
     */
    public static String encrypt(final String data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        final Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

        final SecretKeySpec keyspec = new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), ALGORITHM);
        IvParameterSpec ivspec = new IvParameterSpec(IV.getBytes());

        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

        // Padding always adds at least one byte and rounds up to a multiple of 16: 5 UTF-8 bytes
        // become 16, and 16 become 32.
        final byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));

        return Base64.getEncoder().encodeToString(encrypted);
    }

    public static byte[] encrypt1(final String data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        final Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

        final SecretKeySpec keyspec = new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), ALGORITHM);
        IvParameterSpec ivspec = new IvParameterSpec(IV.getBytes());

        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

        return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }


    /**
     * 解密
     */
    public static String decrypt(final String data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {
        final Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

        final SecretKeySpec keyspec = new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), ALGORITHM);
        IvParameterSpec ivspec = new IvParameterSpec(IV.getBytes());

        cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

        // Malformed Base64 throws IllegalArgumentException before any decryption; damaged
        // ciphertext can surface as BadPaddingException.
        final byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(data));

        // UTF-8 here matches encrypt, so text round-trips unchanged.
        return new String(decrypted, ENCODING);
    }

    public static byte[] decrypt1(final byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        final Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

        final SecretKeySpec keyspec = new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), ALGORITHM);
        IvParameterSpec ivspec = new IvParameterSpec(IV.getBytes());

        cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

        // Expects the raw bytes from encrypt1, not Base64 text.
        return cipher.doFinal(data);
    }
}
