/*
 * Encrypts bytes under a key derived from the password the store holds. The result carries
 * everything besides the password needed to undo it: the first 32 bytes are the salt for
 * rebuilding the key and the IV for CBC. Because a new salt and IV are drawn on each call, equal
 * inputs give different outputs. Any GeneralSecurityException is rethrown as CryptoException.
 */
package com.meltedor.android.widgets.store;

import com.meltedor.android.widgets.crypto.CryptoException;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based secure store. Each call derives an AES key from the password and a fresh random
 * salt (PBKDF2WithHmacSHA256, 1000 iterations, 128 bits) and returns
 * salt (16 bytes) || iv (16 bytes) || AES/CBC/PKCS5Padding ciphertext.
 */
public class EncryptedStore implements SecureStore {

    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 16;
    private static final int ITERATIONS = 1000;
    private static final int KEY_LENGTH = 128;

    private final char[] password;
    private final SecureRandom random = new SecureRandom();

    public EncryptedStore(char[] password) {
        // The store keeps its own copy of the array, so later changes to the caller's array leave
        // the key unchanged.
        this.password = password.clone();
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoException {
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(salt);
        random.nextBytes(iv);
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            // KEY_LENGTH is in bits, so the encoded key is 16 bytes, an AES-128 key.
            byte[] key = factory.generateSecret(new PBEKeySpec(password, salt, ITERATIONS, KEY_LENGTH)).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] cipherText = cipher.doFinal(data);
            // PKCS5 padding always adds 1 to 16 bytes: 20 bytes of data give 32 bytes of
            // ciphertext and a 64-byte result.
            byte[] out = new byte[SALT_LENGTH + IV_LENGTH + cipherText.length];
            System.arraycopy(salt, 0, out, 0, SALT_LENGTH);
            System.arraycopy(iv, 0, out, SALT_LENGTH, IV_LENGTH);
            System.arraycopy(cipherText, 0, out, SALT_LENGTH + IV_LENGTH, cipherText.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new CryptoException("Encryption failed", e);
        }
    }
}
