/*
 * Encrypts seeded random data with ExoPlayer's AesCipherDataSink into a temp file, then reads it
 * back through SwitchingDataSourceFactory's source. The stored bytes must differ from the data,
 * the right key must restore them, and a wrong key must not. @Config runs a plain Application
 * instead of the app's own.
 */
package media.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.ByteArrayDataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.crypto.AesCipherDataSink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/** A downloaded song is stored encrypted and played back through the decrypting source. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptedSongTest {

  /**
   * Sixteen ASCII characters give 16 UTF-8 bytes, an AES-128 key.
   */
  private static final String KEY = "0123456789abcdef";

  private static byte[] song() {
    // Seed 7 gives the same data every run. 100,003 bytes is 24 writes of 4096 (98,304) plus a
    // last write of 1,699, so the final write is partial.
    byte[] data = new byte[100_003];
    new Random(7).nextBytes(data);
    return data;
  }

  private static File store(byte[] plain, int chunk) throws IOException {
    ByteArrayDataSink file = new ByteArrayDataSink();
    // The 1000-byte scratch buffer makes the sink encrypt each 4096-byte write in several pieces.
    AesCipherDataSink sink = new AesCipherDataSink(KEY.getBytes(StandardCharsets.UTF_8), file, new byte[chunk]);
    sink.open(new DataSpec(Uri.parse("file:///song")));
    for (int off = 0; off < plain.length; off += 4096) {
      // A clone is written, so the array the checks compare is never the one handed to the sink.
      sink.write(plain.clone(), off, Math.min(4096, plain.length - off));
    }
    sink.close();
    File out = File.createTempFile("song", ".enc");
    Files.write(out.toPath(), file.getData());
    return out;
  }

  private static byte[] play(File file, String key) throws IOException {
    DataSource source = new SwitchingDataSourceFactory(key, RuntimeEnvironment.getApplication(), null,
        new FileDataSource.Factory()).createDataSource();
    source.open(new DataSpec(Uri.fromFile(file)));
    ByteArrayOutputStream read = new ByteArrayOutputStream();
    // Reads of 3000 bytes line up with neither the 4096-byte writes nor the 1000-byte pieces, so
    // decryption must continue correctly from any offset.
    byte[] buffer = new byte[3000];
    int n;
    while ((n = source.read(buffer, 0, buffer.length)) != -1) read.write(buffer, 0, n);
    source.close();
    return read.toByteArray();
  }

  @Test
  public void storedSongIsEncryptedAndPlaysBackUnchanged() throws IOException {
    byte[] plain = song();
    File file = store(plain, 1000);
    assertFalse(Arrays.equals(plain, Files.readAllBytes(file.toPath())));
    assertArrayEquals(plain, play(file, KEY));
  }

  @Test
  public void wrongKeyDoesNotDecrypt() throws IOException {
    byte[] plain = song();
    // The reversed key still reads to the end, but the bytes it gives must not equal the plain
    // data.
    assertFalse(Arrays.equals(plain, play(store(plain, 1000), "fedcba9876543210")));
  }
}
