/*
 * Encrypts and decrypts strings with AES/CBC. The key is a random 16-byte value created on first
 * use and kept in the private preferences file "encrypt". getInstance keeps one instance per
 * application context. encrypt prepends a fresh random IV to the cipher text and Base64-encodes
 * the result. decrypt splits that same layout. Both log any failure and return null.
 */
package com.obrotix.android.android_aio_lite.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC加解密, 密钥在首次使用时随机生成并保存在应用私有的偏好文件中
 */
public class EncryptUtils {
    private static final String TAG = EncryptUtils.class.getSimpleName();
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;
    private static EncryptUtils sInstance;

    private final Context mContext;
    private final SecretKeySpec mKey;

    private EncryptUtils(Context context) {
        mContext = context;
        SharedPreferences preferences = context.getSharedPreferences("encrypt", Context.MODE_PRIVATE);
        String key = preferences.getString("key", null);
        if (key == null) {
            // 16 random bytes, so AES-128.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // commit writes synchronously, so the key is stored before the constructor returns and
            // every later instance reads the same key.
            preferences.edit().putString("key", key).commit();
        }
        mKey = new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
    }

    public static synchronized EncryptUtils getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new instance is built only when the application context differs. It reloads the stored
        // key, so earlier cipher texts still decrypt.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new EncryptUtils(appContext);
        }
        return sInstance;
    }

    /**
     * Base64 of a random IV followed by the cipher text.
     */
    public String encrypt(String text) {
        try {
            byte[] iv = new byte[IV_SIZE];
            // A fresh IV per call makes the same text encrypt to different output each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Example: "ab" is 2 bytes and pads to 16. With the 16-byte IV that gives 32 bytes,
            // which Base64 turns into 44 characters.
            byte[] out = new byte[IV_SIZE + data.length];
            System.arraycopy(iv, 0, out, 0, IV_SIZE);
            System.arraycopy(data, 0, out, IV_SIZE, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            L.e(TAG, "encrypt error: " + e.getMessage());
            // Any failure, including a null text throwing inside the try, yields null rather than
            // an exception.
            return null;
        }
    }

    /**
     * Returns null when the text was not made by encrypt with this key.
     */
    public String decrypt(String text) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Input shorter than 16 bytes after decoding makes the IV spec throw. That is caught
            // and null is returned.
            cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, IV_SIZE));
            return new String(cipher.doFinal(in, IV_SIZE, in.length - IV_SIZE), StandardCharsets.UTF_8);
        } catch (Exception e) {
            L.e(TAG, "decrypt error: " + e.getMessage());
            return null;
        }
    }
}
