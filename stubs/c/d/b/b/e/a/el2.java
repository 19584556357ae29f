package c.d.b.b.e.a;

import c.d.b.b.a.w.c_2;

/* Stand-in for the mobile ads service (not served on Maven Central): the task posted when initialization is complete; the listener has no members, so there is nothing to call. */
public class el2 implements Runnable {
    public final cl2 manager;
    public final c_2 listener;

    public el2(cl2 manager, c_2 listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
    }
}
