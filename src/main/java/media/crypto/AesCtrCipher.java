package media.crypto;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCtrCipher {

  private final Cipher cipher;
  private final int blockSize;
  private final byte[] zeroBlock;
  private final byte[] keystreamBlock;

  private int keystreamRemaining;

  public AesCtrCipher(int opmode, byte[] key, long nonce, long initialPosition) {
    try {
      cipher = Cipher.getInstance("AES/CTR/NoPadding");
      blockSize = cipher.getBlockSize();
      zeroBlock = new byte[blockSize];
      keystreamBlock = new byte[blockSize];

      long blockCounter = initialPosition / blockSize;
      // The number of bytes to skip after setting the block counter.
      int skipBytes = (int) (initialPosition % blockSize);
      cipher.init(
              opmode,
              new SecretKeySpec(key, Util.split(cipher.getAlgorithm(), "/")[0]),
              new IvParameterSpec(createIv(nonce, blockCounter)));
      if (skipBytes != 0) {
        // Process dummy bytes to get the keystream into the correct position.
        processInPlace(new byte[skipBytes], 0, skipBytes);
      }
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
            | InvalidAlgorithmParameterException e) {
      throw new RuntimeException(e);
    }
  }

  private byte[] createIv(long nonce, long blockCounter) {
    return ByteBuffer.allocate(16).putLong(nonce).putLong(blockCounter).array();
  }

  private int updateCipher(byte[] in, int inOffset, int length, byte[] out, int outOffset) {
    try {
      return cipher.update(in, inOffset, length, out, outOffset);
    } catch (ShortBufferException e) {
      throw new RuntimeException(e);
    }
  }

  public void processInPlace(byte[] data, int offset, int length) {
    process(data, offset, length, data, offset);
  }

  public void process(byte[] in, int inOffset, int length, byte[] out, int outOffset) {
    // Process the bytes remaining in the partial keystream, if any.
    while (keystreamRemaining > 0) {
      out[outOffset++] = (byte) (in[inOffset++] ^ keystreamBlock[blockSize - keystreamRemaining]);
      keystreamRemaining--;
      if (--length == 0) {
        return;
      }
    }

    // Process using full block operations.
    int processed = updateCipher(in, inOffset, length, out, outOffset);
    int remaining = length - processed;
    if (remaining == 0) {
      return;
    }

    // Flush the cipher with zeros up to the block boundary and copy the trailing bytes
    // from the resulting block.
    Assertions.checkState(remaining < blockSize);
    outOffset += processed;
    keystreamRemaining = blockSize - remaining;
    processed = updateCipher(zeroBlock, 0, keystreamRemaining, keystreamBlock, 0);
    Assertions.checkState(processed == blockSize);
    for (int i = 0; i < remaining; i++) {
      out[outOffset++] = keystreamBlock[i];
    }
  }
}
