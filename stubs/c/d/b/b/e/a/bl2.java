package c.d.b.b.e.a;

import android.content.Context;

/* Stand-in for the mobile ads service (not served on Maven Central): the task that finishes initialization. */
public class bl2 implements Runnable {
    public final cl2 manager;

    public bl2(cl2 manager, Context context) {
        this.manager = manager;
    }

    @Override
    public void run() {
    }
}
