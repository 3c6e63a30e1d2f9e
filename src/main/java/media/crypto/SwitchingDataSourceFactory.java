package media.crypto;

import android.content.Context;

import com.google.android.exoplayer2.upstream.f0;
import com.google.android.exoplayer2.upstream.m;

public class SwitchingDataSourceFactory implements m.a {

  private final String cacheKey;
  private final Context appContext;
  private final m.a upstreamFactory;
  private final f0 listener;

  public SwitchingDataSourceFactory(final String cacheKey, final Context context
          ,final f0 listener, final m.a defaultUpstreamFactory) {
    this.cacheKey = cacheKey;
    this.appContext = context.getApplicationContext();
    this.listener = listener;
    this.upstreamFactory = defaultUpstreamFactory;
  }

  @Override
  public m a() {
    // Upstream data source.
    m defaultDataSource = upstreamFactory.a();
    // The one to actually retrieve data.
    SwitchingDataSource source = new SwitchingDataSource(cacheKey, appContext
                                                , defaultDataSource);
    if(listener != null)
      source.a(listener);

    return source;
  }
}
