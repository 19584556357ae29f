package c.d.b.a.l1;

import android.content.Context;

/* Stand-in for the media player library (not served on Maven Central): the data source factory, with its user agent. */
public class q {
    public q(Context context, String userAgent) {
    }
}
