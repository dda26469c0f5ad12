package com.melvarel.talktostar.Encryption;

import android.util.Base64;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.app.TiaPerpheralApp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts chat message bodies for display. A body is Base64 text of AES-256/CBC/PKCS5 cipher
 * text. The key is the SHA-256 hash of the chat_encryption_key string resource, and the IV is 16
 * zero bytes. Whatever encrypts outgoing messages must use the same scheme.
 */
public class AESCrypt {

    private final Cipher cipher;
    private final SecretKeySpec key;
    private final IvParameterSpec iv = new IvParameterSpec(new byte[16]);

    /**
     * Reads the key setting through the application context, so it must run after the app has
     * started.
     */
    public AESCrypt() throws Exception {
        String keyText = TiaPerpheralApp.getAppContext().getString(R.string.chat_encryption_key);
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
        key = new SecretKeySpec(keyBytes, "AES");
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    /**
     * Returns the plain text of one Base64 message body. Throws if the text is not valid Base64 or
     * was not encrypted with this key.
     */
    public String decrypt(String encryptedText) throws Exception {
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] plain = cipher.doFinal(Base64.decode(encryptedText, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
