package com.meltedor.android.widgets.crypto;

/**
 * Thrown when the secure store cannot encrypt, wrapping the cipher's own exception.
 */
public class CryptoException extends Exception {

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
