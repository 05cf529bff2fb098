/*
 * Encrypts strings to Base64 AES ciphertext and decrypts them back, in two families. The 128
 * methods use the UTF-8 bytes of a 16-character key directly as the AES key. The 256 methods hash
 * any key string with SHA-256 through createKey to get a 32-byte key. Text only round-trips when
 * encrypt and decrypt come from the same family and get the same key string. The methods share no
 * state and print and rethrow exceptions, except for the key checks and the inner catch in
 * decryptAES128, which return null.
 */
package com.brilerio.regalutilitylib;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    private static final String KEY_ALGORITHM = "AES";
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS7Padding";

    // AES適合128位金鑰的加密方式，也可選擇AES256位的加密方式
    // 用法: AESUtil.encryptAES128("金鑰","要加密的字串")
    public static String encryptAES128(String sKey, String input) throws Exception {
        try {
            // 格式化密鑰
            if (sKey == null) {
                System.out.print("Key為空null");
                return null;
            }
            // 判斷Key是否為16位
            if (sKey.length() != 16) {
                System.out.print("Key長度不是16位");
                return null;
            }
            // 取得金鑰位元組
            byte[] raw = sKey.getBytes("utf-8");
            // 創建AES加密的密鑰
            SecretKeySpec skeySpec = new SecretKeySpec(raw, KEY_ALGORITHM);
            // 建構AES加密
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// "算法/模式/補碼方式"
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);// 用CIPHER初始化為加密模式
            // A null input throws a NullPointerException here, which the outer catch prints and
            // rethrows.
            byte[] encrypted = cipher.doFinal(input.getBytes("utf-8"));
            // Base64.DEFAULT wraps the output every 76 characters and ends it with a newline;
            // decoding with DEFAULT ignores these line breaks.
            return Base64.encodeToString(encrypted,Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    // AES適合128位金鑰的加密方式，也可選擇AES256位的加密方式
    // 用法: AESUtil.decryptAES128("金鑰","要解密的字串")
    public static String decryptAES128(String sKey, String input) throws Exception {
        try {
            // 格式化密鑰
            if (sKey == null) {
                System.out.print("Key為空null");
                return null;
            }
            // 判斷Key是否為16位
            if (sKey.length() != 16) {
                System.out.print("Key長度不是16位");
                return null;
            }
            // 取得金鑰位元組
            byte[] raw = sKey.getBytes("utf-8");
            // 創建AES加密的密鑰
            SecretKeySpec skeySpec = new SecretKeySpec(raw, KEY_ALGORITHM);
            // 建構AES加密
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// "算法/模式/補碼方式"
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);// 用CIPHER初始化為解密模式
            // Malformed Base64 throws here, outside the inner try, so it is rethrown rather than
            // turned into null.
            byte[] encrypted = Base64.decode(input,Base64.DEFAULT);
            // A wrong key or damaged ciphertext fails in doFinal, usually on the padding check,
            // and the caller gets null instead of an exception.
            try {
                byte[] original = cipher.doFinal(encrypted);
                return new String(original, "utf-8");
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    // AES加密(256位，金鑰由SHA-256雜湊產生)
    public static String encryptAES256(String key, String cleartext) throws Exception {
        try {
            Key k = createKey(key);
            // The "BC" provider must be registered, or getInstance throws NoSuchProviderException,
            // which is rethrown.
            Cipher c = Cipher.getInstance(CIPHER_ALGORITHM, "BC");
            c.init(Cipher.ENCRYPT_MODE, k);

            return Base64.encodeToString(c.doFinal(cleartext.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    // AES解密(256位，金鑰由SHA-256雜湊產生)
    public static String decryptAES256(String key, String encrypted) throws Exception {
        try {
            Key k = createKey(key);
            // No provider is named here, so the first installed provider that supports
            // CIPHER_ALGORITHM is used.
            Cipher c = Cipher.getInstance(CIPHER_ALGORITHM);
            c.init(Cipher.DECRYPT_MODE, k);

            byte[] decrypted = Base64.decode(encrypted.getBytes("UTF-8"), Base64.DEFAULT);

            // The plaintext bytes are turned into a string with the platform default charset,
            // while encryptAES256 encoded them as UTF-8.
            return new String(c.doFinal(decrypted));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static Key createKey(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // SHA-256 always returns 32 bytes, so any key string, even an empty one, becomes an
        // AES-256 key; a null key throws NullPointerException.
        byte[] encryptionKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(encryptionKey, KEY_ALGORITHM);
    }
}
