package com.fennotro.data;

import com.fennotro.BuildConfig;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The request hash: PBKDF2 with HMAC-SHA256 over the request text, salted with the app's salt,
 * as lower-case hex. The server computes it again over the text it decrypts.
 */
public class PKDF2Hashing {
    private static final int ITERATIONS = 1000;
    private static final int KEY_LENGTH = 256;

    public static String generateHash(String text) {
        try {
            PBEKeySpec spec = new PBEKeySpec(text.toCharArray(), BuildConfig.HASH_SALT.getBytes(StandardCharsets.UTF_8), ITERATIONS, KEY_LENGTH);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
