package c.d.b.a.h1;

import android.net.Uri;

import c.d.b.a.d1.m;
import c.d.b.a.d1.o;
import c.d.b.a.e1.f;
import c.d.b.a.l1.q;
import c.d.b.a.l1.t;

/* Stand-in for the media player library (not served on Maven Central): the progressive media source for one file. */
public class s extends k {
    public final Uri uri;

    public s(Uri uri, q dataSourceFactory, f extractorsFactory, m<o> drmSessionManager,
             t loadErrorPolicy, String customCacheKey, int continueLoadingInterval, Object tag) {
        this.uri = uri;
    }
}
