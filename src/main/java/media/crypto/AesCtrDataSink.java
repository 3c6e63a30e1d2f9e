package media.crypto;

import com.google.android.exoplayer2.upstream.k;
import com.google.android.exoplayer2.upstream.p;

import d.c.a.b.q1.i0;

import javax.crypto.Cipher;

public final class AesCtrDataSink implements k {

  /** The wrapped {@link k}. */
  private final k downstream;

  /** The key. */
  private byte[] key = null;
  /** Output buffer for the encrypted data; when null, data is encrypted in place. */
  private byte[] iv = null;

  private AesCtrCipher cipher;

  public AesCtrDataSink(byte[] key, k downstream) {
    this(key, downstream, null);
  }

  /**
   * @param key The encryption key.
   * @param downstream The wrapped {@link k}.
   * @param iv Output buffer for the encrypted data, or null to encrypt in place.
   */
  public AesCtrDataSink(byte[] key, k downstream, byte[] iv) {
    this.downstream = downstream;
    if (key != null) {
      this.key = key.clone();
    }
    if (iv != null) {
      this.iv = iv.clone();
    }
  }

  @Override
  public void a(p dataSpec) {
    downstream.a(dataSpec);
    long nonce = StringHasher.hash(dataSpec.h);
    /// Create the cipher, positioned at dataSpec.e.
    cipher = new AesCtrCipher(Cipher.ENCRYPT_MODE, key, nonce, dataSpec.e);
  }

  @Override
  public void close() {
    cipher = null;
    downstream.close();
  }

  @Override
  public void write(byte[] data, int offset, int length) {
    if (iv == null) {
      i0.a(cipher).processInPlace(data, offset, length);
      downstream.write(data, offset, length);
    } else {
      int max, processed = 0;
      /// Pipe the encrypted output to downstream until there is nothing left to encrypt.
      while (processed < length) {
        max = Math.min(length - processed, iv.length);
        i0.a(cipher).process(data, offset + processed, max, iv, 0);
        downstream.write(iv, 0, max);
        processed += max;
      }
    }
  }
}
