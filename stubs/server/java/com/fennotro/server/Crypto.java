/*
 * Stand-in for the app maker's backend (which cannot be had here): the wire protocol's crypto,
 * the server-side twin of the app's data/Global.encrypt/decrypt and data/PKDF2Hashing.
 */
package com.fennotro.server;

import com.fennotro.BuildConfig;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key and IV of BuildConfig (UTF-8 bytes), standard Base64 without
 * line breaks; PBKDF2WithHmacSHA256 over the text with BuildConfig.HASH_SALT, 1000 iterations,
 * 256 bits, lowercase hex.
 */
public final class Crypto {

    private Crypto() {
    }

    public static String encrypt(String text) {
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE);
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException("AES encryption failed", e);
        }
    }

    /** Returns null for anything that is not a ciphertext of this key. */
    public static String decrypt(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            byte[] in = Base64.getDecoder().decode(base64.trim());
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String hash(String text) {
        try {
            PBEKeySpec spec = new PBEKeySpec(text.toCharArray(),
                    BuildConfig.HASH_SALT.getBytes(StandardCharsets.UTF_8), 1000, 256);
            byte[] out = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            StringBuilder hex = new StringBuilder(out.length * 2);
            for (byte b : out) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("PBKDF2 hashing failed", e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode,
                new SecretKeySpec(BuildConfig.ENCRYPTION_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(BuildConfig.ENCRYPTION_IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
