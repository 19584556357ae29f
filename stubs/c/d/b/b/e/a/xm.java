package c.d.b.b.e.a;

import android.os.Handler;
import android.os.Looper;

/* Stand-in for the mobile ads service (not served on Maven Central): the main-thread handler. */
public class xm {
    public static final Handler b = new Handler(Looper.getMainLooper());
}
