package com.netease.backend.db.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of user names and passwords with the AES key of a key file.
 */
public class CryptUtils {

    /**
     * @param keyFile a file whose bytes are an AES key (16, 24 or 32 bytes)
     */
    public static Key getKey(String keyFile) throws IOException {
        // The whole file is the key, byte for byte. A trailing newline gives it the wrong length,
        // and cipher init then throws.
        return new SecretKeySpec(Files.readAllBytes(new File(keyFile).toPath()), "AES");
    }

    /**
     * Encrypts deterministically, so that the same data and key always give the same bytes.
     */
    public static byte[] encrypt(byte[] data, Key key) throws GeneralSecurityException {
        // No IV is given, which is why equal input gives equal output.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
