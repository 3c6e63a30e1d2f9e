package media.crypto;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.f0;
import com.google.android.exoplayer2.upstream.g0;
import com.google.android.exoplayer2.upstream.i;
import com.google.android.exoplayer2.upstream.l;
import com.google.android.exoplayer2.upstream.m;
import com.google.android.exoplayer2.upstream.n;
import com.google.android.exoplayer2.upstream.p;
import com.google.android.exoplayer2.upstream.x;
import com.google.android.exoplayer2.upstream.z;

import d.c.a.b.n0;
import d.c.a.b.q1.i0;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A data source that reads either from a local file source or from the default upstream source,
 * wrapped in a cipher data source keyed by the given key. The choice is made when the source is
 * opened with {@link #a(p)}.
 */
public class SwitchingDataSource implements m {

  /** The default upstream source, used for non-local URIs. */
  private final m defaultSource;
  /** The transfer listeners added to this source. */
  private final List<f0> transferListeners;

  private String cacheKey;

  /** The decrypting data source to use for encrypted content. */
  private m encryptedDataSource;
  /** The downstream data source to use for file content. */
  private m fileDataSource;
  /** The {@link m} to extract data from. */
  private m activeSource;

  /** Constructs an instance to switch between specified pipes. */
  public SwitchingDataSource(final String cacheKey, final Context context, final m defaultSource) {
    this.cacheKey = cacheKey;
    context.getApplicationContext();
    d.c.a.b.q1.e_2.a(defaultSource);
    this.defaultSource = defaultSource;
    transferListeners = new ArrayList<>();
  }

  private m createEncryptedSource(String key, m downstream) {
    if (encryptedDataSource == null) {
      encryptedDataSource = new com.google.android.exoplayer2.upstream.h0.a(key.getBytes(), downstream);
      addListenersTo(encryptedDataSource);
    }
    return encryptedDataSource;
  }

  private void addListenersTo(m pipe) {
    for (int i = 0; i < transferListeners.size(); i++) {
      pipe.a(transferListeners.get(i));
    }
  }

  private void addListenerTo(m pipe, f0 transferListener) {
    if (pipe != null) {
      pipe.a(transferListener);
    }
  }

  private m getFileDataSource() {
    if (fileDataSource == null) {
      fileDataSource = new x();
      addListenersTo(fileDataSource);
    }
    return fileDataSource;
  }

  @Override
  public int a(byte[] buffer, int offset, int readLength) throws IOException {
    return d.c.a.b.q1.e_2.a(activeSource).a(buffer, offset, readLength);
  }

  @Override
  public long a(p dataSpec)
          throws RawResourceDataSource.a, com.google.android.exoplayer2.upstream.f_2.a, g0.a, i.a,
          n, x.a,
          n0, UnsupportedEncodingException {
    d.c.a.b.q1.e_2.b(activeSource == null);

    m downstream;
    String cacheKey;
    if (i0.a(dataSpec.a)) {
      cacheKey = this.cacheKey;
      downstream = getFileDataSource();
    } else {
      cacheKey = this.cacheKey;
      downstream = this.defaultSource;
    }

    activeSource = createEncryptedSource(cacheKey, downstream);
    return activeSource.a(dataSpec);
  }

  @Override
  public Map<String, List<String>> a() {
    return activeSource == null ? l.a(this) : activeSource.a();
  }

  @Override
  public void a(f0 transferListener) {
    defaultSource.a(transferListener);
    transferListeners.add(transferListener);
    addListenerTo(fileDataSource, transferListener);
    addListenerTo(encryptedDataSource, transferListener);
  }

  @Override
  public Uri b() {
    return activeSource == null ? null : activeSource.b();
  }

  @Override
  public void close() throws RawResourceDataSource.a, com.google.android.exoplayer2.upstream.f_2.a, i.a,
          x.a, z.c_2 {
    if (activeSource != null) {
      try {
        activeSource.close();
      } finally {
        activeSource = null;
      }
    }
  }
}
