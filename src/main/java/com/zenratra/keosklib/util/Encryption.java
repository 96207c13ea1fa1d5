package com.zenratra.keosklib.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the files that the library stores, and decrypts them again. Each stream starts with a
 * random initialisation vector, followed by the data in AES/CTR.
 */
public final class Encryption {

    private static final String LOG_TAG = Encryption.class.getSimpleName();
    private static final String TRANSFORMATION = "AES/CTR/NoPadding";
    /**
     * One AES block; CTR needs an IV of exactly this length.
     */
    private static final int IV_LENGTH = 16;
    private static final int BUFFER_SIZE = 8192;

    private Encryption() {
    }

    private static SecretKeySpec getKey() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("com.zenratra.keosklib".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    /**
     * Returns a stream that encrypts what is written to it into the given stream, or null when
     * the stream could not be set up.
     */
    public static OutputStream getEncryptedOutputStream(OutputStream outputStream) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV per stream, so equal files encrypt differently; it is written
            // unencrypted ahead of the data.
            new SecureRandom().nextBytes(iv);
            outputStream.write(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            // Closing the returned stream closes the given one too.
            return new CipherOutputStream(outputStream, cipher);
        } catch (GeneralSecurityException | IOException e) {
            Log.w(LOG_TAG, "could not set up encryption", e);
            return null;
        }
    }

    /**
     * Copies the input stream into the (encrypting) output stream and flushes it.
     */
    public static void encryptInputStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        // Flushes but does not close; closing is left to the caller.
        outputStream.flush();
    }

    /**
     * Returns a stream that reads back in plain form what {@link #getEncryptedOutputStream(OutputStream)}
     * wrote, or null when the stream is null or holds no initialisation vector.
     */
    public static InputStream decryptInputStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            int offset = 0;
            while (offset < IV_LENGTH) {
                // read may return fewer bytes than asked for, so it loops until all 16 IV bytes
                // are in.
                int read = inputStream.read(iv, offset, IV_LENGTH - offset);
                if (read == -1) {
                    Log.w(LOG_TAG, "stream too short to be decrypted");
                    return null;
                }
                offset += read;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(iv));
            // Reads on after the IV; CTR needs no padding, so the plain data is as long as what
            // follows the IV.
            return new CipherInputStream(inputStream, cipher);
        } catch (GeneralSecurityException | IOException e) {
            Log.w(LOG_TAG, "could not set up decryption", e);
            return null;
        }
    }
}
