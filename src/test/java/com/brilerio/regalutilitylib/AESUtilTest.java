/*
 * Checks AESUtil's string encryption against an independent JCE decryption. The 128-bit helpers
 * must use the key's UTF-8 bytes directly with AES/ECB/PKCS5Padding and Base64 text, and return
 * null for a missing, wrongly sized or wrong key. The 256-bit helpers must take their key from the
 * SHA-256 digest of the key string.
 */
package com.brilerio.regalutilitylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESUtilTest {
    /**
     * Sixteen ASCII characters, so 16 UTF-8 bytes: an AES-128 key.
     */
    private static final String KEY = "0123456789abcdef";

    private static String decrypt(String transformation, byte[] key, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // The MIME decoder skips line separators, so this passes whether or not the encoder wraps
        // its Base64 output.
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    @Test
    public void aes128RoundTripsWithTheKeyBytes() throws Exception {
        // The plaintext mixes multibyte Chinese characters with ASCII, so a charset mismatch on
        // either side would break the round trip.
        String encrypted = AESUtil.encryptAES128(KEY, "價格 1,234");
        assertEquals("價格 1,234", decrypt("AES/ECB/PKCS5Padding", KEY.getBytes(StandardCharsets.UTF_8), encrypted));
        assertEquals("價格 1,234", AESUtil.decryptAES128(KEY, encrypted));
    }

    @Test
    public void aes128RefusesBadKeys() throws Exception {
        assertNull(AESUtil.encryptAES128(null, "text"));
        assertNull(AESUtil.encryptAES128("short", "text"));
        // Seventeen characters is one byte too long for AES-128.
        assertNull(AESUtil.decryptAES128("0123456789abcdef0", "AAAA"));
        // Right length but wrong value: decryption must yield null, not garbage text.
        assertNull(AESUtil.decryptAES128("fedcba9876543210", AESUtil.encryptAES128(KEY, "text")));
    }

    @Test
    public void aes256UsesSha256OfTheKey() throws Exception {
        String encrypted = AESUtil.encryptAES256("any length key", "價格 1,234");
        // The digest is always 32 bytes, so any key string gives an AES-256 key.
        byte[] key = MessageDigest.getInstance("SHA-256").digest("any length key".getBytes(StandardCharsets.UTF_8));
        assertEquals("價格 1,234", decrypt("AES/ECB/PKCS5Padding", key, encrypted));
        assertEquals("價格 1,234", AESUtil.decryptAES256("any length key", encrypted));
    }
}
