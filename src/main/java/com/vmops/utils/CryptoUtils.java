package com.vmops.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric, deterministic encryption of stored data (AES with a key derived from a seed) and one-way hashing.
 */
public final class CryptoUtils {

    /**
     * Seed from which the data encryption key is derived.
     */
    public static final String keyGenerationSeed = "vmops-portal-data-key";

    private static final String ALGORITHM = "AES";

    private CryptoUtils() {
    }

    /**
     * @param plain text to encrypt, may be null
     * @param seed the key seed
     * @return the cipher text in lower-case hex, the same for the same input; null for null
     */
    public static String encrypt(String plain, String seed) {
        if (plain == null) {
            return null;
        }
        try {
            // ECB uses no IV, which makes the output the same for the same input and key. PKCS5
            // pads to whole 16-byte blocks, so 5 bytes of text give 16 bytes, which is 32 hex
            // characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(seed));
            return toHex(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param cipherText hex text made by {@link #encrypt(String, String)}, may be null
     * @param seed the key seed
     * @return the plain text; null for null
     */
    public static String decrypt(String cipherText, String seed) {
        if (cipherText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(seed));
            return new String(cipher.doFinal(fromHex(cipherText)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param text the text to hash
     * @return the SHA-256 digest of the text in lower-case hex
     */
    public static String sha256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A null text throws NullPointerException, unlike encrypt and decrypt.
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec key(String seed) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
        // The first 16 bytes of the seed's SHA-256 digest give an AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(hash, 16), ALGORITHM);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask stops sign extension: byte -1 gives "ff", not "ffffffff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        // Two characters per byte, so an odd trailing character is ignored. A non-hex pair throws
        // NumberFormatException, which is not wrapped.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
