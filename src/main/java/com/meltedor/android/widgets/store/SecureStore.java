package com.meltedor.android.widgets.store;

import com.meltedor.android.widgets.crypto.CryptoException;

/**
 * The app's secure store: encrypts the signed parts of request URLs.
 */
public interface SecureStore {
    byte[] encrypt(byte[] data) throws CryptoException;
}
