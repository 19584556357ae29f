package c.d.b.b.e.a;

import android.content.Context;

/* Stand-in for the mobile ads service (not served on Maven Central): the flags; v2 tells whether initialization is available. */
public class s {
    public static final i<Boolean> v2 = new i<>(true);

    public static void a(Context context) {
    }
}
