package c.d.b.b.e.a;

import android.content.Context;

/* Stand-in for the mobile ads service (not served on Maven Central): the ads process setup, one per process. */
public class pa {
    public static pa b;

    public void b(Context context, String appId) {
    }
}
