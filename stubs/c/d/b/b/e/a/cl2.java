package c.d.b.b.e.a;

import android.content.Context;

import c.d.b.b.a.o;
import c.d.b.b.a.w.c_2;
import c.d.b.b.c.b_2;

/* Stand-in for the mobile ads service (not served on Maven Central): the settings manager, one per process. a is
 * its lock, c_4 whether it has initialized, b the settings service, e_3 the request
 * configuration. */
public class cl2 {
    private static cl2 instance;

    public final Object a = new Object();
    public tj2 b;
    public boolean c_4;
    public o e_3 = new o();
    public dl2 f;

    public static synchronized cl2 c() {
        if (instance == null) {
            instance = new cl2();
        }
        return instance;
    }

    /** Connects to the settings service; this stand-in's service keeps nothing. */
    public void b(Context context) {
        if (b == null) {
            b = new tj2() {
                @Override
                public void Q1(a_2 listener) {
                }

                @Override
                public void a2(ua adapterCreator) {
                }

                @Override
                public void S() {
                }

                @Override
                public void j7(String appId, b_2<Runnable> initTask) {
                }

                @Override
                public void Q6(xl2 configuration) {
                }
            };
        }
    }

    /** The SDK version. */
    public String a() {
        return "0.0.0";
    }

    public class a_2 {
        public final c_2 listener;

        public a_2(c_2 listener, Object unused) {
            this.listener = listener;
        }
    }
}
