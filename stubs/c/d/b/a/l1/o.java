package c.d.b.a.l1;

import android.content.Context;

/* Stand-in for the media player library (not served on Maven Central): the bandwidth meter, one per process. */
public class o {
    private static o instance;

    public static synchronized o j(Context context) {
        if (instance == null) {
            instance = new o();
        }
        return instance;
    }
}
