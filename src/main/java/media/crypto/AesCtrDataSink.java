package media.crypto;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSpec;

import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import javax.crypto.Cipher;

public final class AesCtrDataSink implements DataSink {

  /** The wrapped {@link DataSink}. */
  private final DataSink downstream;

  /** The key. */
  private byte[] key = null;
  /** Output buffer for the encrypted data; when null, data is encrypted in place. */
  private byte[] scratch = null;

  private AesCtrCipher cipher;

  public AesCtrDataSink(byte[] key, DataSink downstream) {
    this(key, downstream, null);
  }

  /**
   * @param key The encryption key.
   * @param downstream The wrapped {@link DataSink}.
   * @param scratch Output buffer for the encrypted data, or null to encrypt in place.
   */
  public AesCtrDataSink(byte[] key, DataSink downstream, byte[] scratch) {
    this.downstream = downstream;
    if (key != null) {
      this.key = key.clone();
    }
    if (scratch != null) {
      this.scratch = scratch.clone();
    }
  }

  @Override
  public void open(DataSpec dataSpec) throws IOException {
    downstream.open(dataSpec);
    long nonce = StringHasher.hash(dataSpec.key);
    /// Create the cipher, positioned at dataSpec.absoluteStreamPosition.
    cipher = new AesCtrCipher(Cipher.ENCRYPT_MODE, key, nonce, dataSpec.absoluteStreamPosition);
  }

  @Override
  public void close() throws IOException {
    cipher = null;
    downstream.close();
  }

  @Override
  public void write(byte[] data, int offset, int length) throws IOException {
    if (scratch == null) {
      Util.castNonNull(cipher).processInPlace(data, offset, length);
      downstream.write(data, offset, length);
    } else {
      int max, processed = 0;
      /// Pipe the encrypted output to downstream until there is nothing left to encrypt.
      while (processed < length) {
        max = Math.min(length - processed, scratch.length);
        Util.castNonNull(cipher).process(data, offset + processed, max, scratch, 0);
        downstream.write(scratch, 0, max);
        processed += max;
      }
    }
  }
}
