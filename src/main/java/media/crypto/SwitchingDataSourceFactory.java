/*
 * Builds a new SwitchingDataSource for each request, pairing a fresh upstream source from the
 * wrapped factory with the shared key and listener.
 */
package media.crypto;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public class SwitchingDataSourceFactory implements DataSource.Factory {

  private final String encryptionKey;
  private final Context appContext;
  private final DataSource.Factory upstreamFactory;
  private final TransferListener listener;

  public SwitchingDataSourceFactory(final String encryptionKey, final Context context
          ,final TransferListener listener, final DataSource.Factory defaultUpstreamFactory) {
    this.encryptionKey = encryptionKey;
    // Keeps the application context, not the one passed in, for every source it creates.
    this.appContext = context.getApplicationContext();
    this.listener = listener;
    this.upstreamFactory = defaultUpstreamFactory;
  }

  @Override
  public DataSource createDataSource() {
    // Upstream data source.
    DataSource defaultDataSource = upstreamFactory.createDataSource();
    // The one to actually retrieve data.
    SwitchingDataSource source = new SwitchingDataSource(encryptionKey, appContext
                                                , defaultDataSource);
    // The listener is optional; when set, the new source forwards it to its upstream source and
    // its inner sources.
    if(listener != null)
      source.addTransferListener(listener);

    return source;
  }
}
