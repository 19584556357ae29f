package c.d.b.b.e.a;

import c.d.b.b.a.o;

/* Stand-in for the mobile ads service (not served on Maven Central): a request configuration sent to the service. */
public class xl2 {
    public final o a;

    public xl2(o configuration) {
        this.a = configuration;
    }
}
