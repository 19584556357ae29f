package c.d.b.b.e.a;

/* Stand-in for the mobile ads service (not served on Maven Central): the service registry; j.f reads flags. */
public class qi2 {
    public static final qi2 j = new qi2();

    public final Flags f = new Flags();

    public static final class Flags {
        public <T> T a(i<T> flag) {
            return flag.a;
        }
    }
}
