/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, using a 256-bit key because
 * SHA-256 yields 32 bytes. _cipher builds the cipher for either direction. _encrypttext draws a
 * fresh IV on every call, and _decrypttext splits that same layout apart again. Text is converted
 * with UTF-8 both ways.
 */
package com.wallet.prcy;

import anywheresoftware.b4a.BA;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES text encryption: the key is the SHA-256 of the password, a random IV leads the cipher bytes,
 * and the whole is Base64 text.
 */
public class b4xaes {
    /**
     * Both directions derive the key the same way, so one password always gives the same key; only
     * the IV differs between messages.
     */
    private static Cipher _cipher(int _mode, String _password, byte[] _iv) throws Exception {
        byte[] _key = MessageDigest.getInstance("SHA-256").digest(_password.getBytes(StandardCharsets.UTF_8));
        Cipher _c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        _c.init(_mode, new SecretKeySpec(_key, "AES"), new IvParameterSpec(_iv));
        return _c;
    }

    public static String _encrypttext(BA _ba, String _text, String _password) throws Exception {
        byte[] _iv = new byte[16];
        new SecureRandom().nextBytes(_iv);
        byte[] _data = _cipher(Cipher.ENCRYPT_MODE, _password, _iv).doFinal(_text.getBytes(StandardCharsets.UTF_8));
        // The IV's 16 bytes are copied first and the cipher bytes follow at offset 16. For
        // example, 5 text bytes pad to one 16-byte block, giving 32 bytes and 44 Base64
        // characters; 16 text bytes gain a whole padding block, giving 48 bytes.
        byte[] _all = Arrays.copyOf(_iv, 16 + _data.length);
        System.arraycopy(_data, 0, _all, 16, _data.length);
        return java.util.Base64.getEncoder().encodeToString(_all);
    }

    /** Throws when the text is no cipher text under that password. */
    public static String _decrypttext(BA _ba, String _encrypted, String _password) throws Exception {
        byte[] _all = java.util.Base64.getDecoder().decode(_encrypted);
        // The first 16 decoded bytes become the IV, and only the bytes from offset 16 on are
        // decrypted, mirroring the layout written by _encrypttext.
        byte[] _data = _cipher(Cipher.DECRYPT_MODE, _password, Arrays.copyOf(_all, 16)).doFinal(_all, 16, _all.length - 16);
        return new String(_data, StandardCharsets.UTF_8);
    }
}
