package media.crypto;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.crypto.AesCipherDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A data source that reads either from a local file source or from the default upstream source,
 * wrapped in a cipher data source keyed by the given key. The choice is made when the source is
 * opened with {@link #open(DataSpec)}.
 */
public class SwitchingDataSource implements DataSource {

  /** The default upstream source, used for non-local URIs. */
  private final DataSource defaultSource;
  /** The transfer listeners added to this source. */
  private final List<TransferListener> transferListeners;

  private String encryptionKey;

  /** The decrypting data source to use for encrypted content. */
  private DataSource encryptedDataSource;
  /** The downstream data source wrapped by {@link #encryptedDataSource}. */
  private DataSource encryptedDownstream;
  /** The downstream data source to use for file content. */
  private DataSource fileDataSource;
  /** The {@link DataSource} to extract data from. */
  private DataSource activeSource;

  /** Constructs an instance to switch between specified pipes. */
  public SwitchingDataSource(final String encryptionKey, final Context context, final DataSource defaultSource) {
    this.encryptionKey = encryptionKey;
    Assertions.checkNotNull(defaultSource);
    this.defaultSource = defaultSource;
    transferListeners = new ArrayList<>();
  }

  private DataSource createEncryptedSource(String key, DataSource downstream) {
    if (encryptedDataSource == null || encryptedDownstream != downstream) {
      encryptedDataSource = new AesCipherDataSource(key.getBytes(), downstream);
      encryptedDownstream = downstream;
      addListenersTo(encryptedDataSource);
    }
    return encryptedDataSource;
  }

  private void addListenersTo(DataSource pipe) {
    for (int i = 0; i < transferListeners.size(); i++) {
      pipe.addTransferListener(transferListeners.get(i));
    }
  }

  private void addListenerTo(DataSource pipe, TransferListener transferListener) {
    if (pipe != null) {
      pipe.addTransferListener(transferListener);
    }
  }

  private DataSource getFileDataSource() {
    if (fileDataSource == null) {
      fileDataSource = new FileDataSource();
      addListenersTo(fileDataSource);
    }
    return fileDataSource;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    return Assertions.checkNotNull(activeSource).read(buffer, offset, readLength);
  }

  @Override
  public long open(DataSpec dataSpec)
          throws IOException {
    Assertions.checkState(activeSource == null);

    DataSource downstream;
    if (Util.isLocalFileUri(dataSpec.uri)) {
      downstream = getFileDataSource();
    } else {
      downstream = this.defaultSource;
    }

    activeSource = createEncryptedSource(encryptionKey, downstream);
    return activeSource.open(dataSpec);
  }

  @Override
  public Map<String, List<String>> getResponseHeaders() {
    return activeSource == null ? DataSource.super.getResponseHeaders() : activeSource.getResponseHeaders();
  }

  @Override
  public void addTransferListener(TransferListener transferListener) {
    defaultSource.addTransferListener(transferListener);
    transferListeners.add(transferListener);
    addListenerTo(fileDataSource, transferListener);
    addListenerTo(encryptedDataSource, transferListener);
  }

  @Override
  public Uri getUri() {
    return activeSource == null ? null : activeSource.getUri();
  }

  @Override
  public void close() throws IOException {
    if (activeSource != null) {
      try {
        activeSource.close();
      } finally {
        activeSource = null;
      }
    }
  }
}
